/*
 * Checks what the host pushes when view model models change or a paging component asks for a page.
 * Commands edit the list and tree models directly. $processPagingModel$ requests name the model by
 * uid and the paging component by uuid, and the answer carries only the rows of the requested
 * page.
 */
package demo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.zkoss.json.JSONValue;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.http.ExecutionImpl;
import org.zkoss.zk.ui.sys.ExecutionsCtrl;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Tree;
import org.zkoss.zul.event.PagingEvent;
import org.zkoss.zul.event.PagingListener;

class ModelPushTest extends DemoTest {
	private static final String PAGE = "{'cmd':'$processPagingModel$','args':{'model':'%s','type':'%s','paginal':'%s','activePage':%s,'pageSize':%s}}";

	/**
	 * Each bound component's paging component has the component's id plus Paging as its id.
	 */
	private String page(Object model, String type, String id, int activePage, int pageSize) {
		return send(PAGE, uid(model), type, uuid(id + "Paging"), activePage, pageSize);
	}

	@Test
	void listModelChangesArePushed() {
		assertHas(send("{'cmd':'addItem','args':{'item':'delta'}}"), "'update@vm','items',{items:{'$lc$':['alpha','beta','gamma','delta']}}");
		assertHas(send("{'cmd':'removeItem','args':{'index':0}}"), "{items:{'$lc$':['beta','gamma','delta']}}");
		// After the removal the items are beta, gamma, delta, so selecting index 1 picks gamma and
		// pushes only that index.
		assertHas(send("{'cmd':'selectItem','args':{'index':1}}"), "'update@vm','items',{items: {'$sel$':[1]}}");
	}

	@Test
	void treeChangesArePushed() {
		assertHas(send("{'cmd':'addNode','args':{'name':'src'}}"), "'update@vm','tree',{tree:{'$id$':'" + uid(host.vm.getTree()) + "'");
		assertEquals(2, host.vm.getTree().getRoot().getChildren().size());
		// The paging follows the tree: the root now has docs and src.
		assertEquals(2, ((Paging) host.view.getFellow("treePaging")).getTotalSize());
		assertHas(send("{'cmd':'multiple','args':{'multiple':true}}"), "'activePage':0,'multiple':true");
		assertTrue(((Tree) host.view.getFellow("tree")).isMultiple());
	}

	@Test
	void pagingPushesThePageOfTheModel() {
		// Page 1 of size 2 over alpha, beta, gamma holds only the third row.
		assertHas(page(host.vm.getItems(), "list", "items", 1, 2), "{items:{'$lc$':['gamma']}}");
		Paging paging = (Paging) host.view.getFellow("itemsPaging");
		assertEquals(1, paging.getActivePage());
		assertEquals(2, paging.getPageSize());
		assertEquals(2, host.vm.getItems().getPageSize());
		// A page beyond the end gives an empty list.
		assertHas(page(host.vm.getItems(), "list", "items", 9, 2), "{items:{'$lc$':[]}}");
		send("{'cmd':'selectItem','args':{'index':1}}");
		// Page 0 holds alpha and beta, and the selected beta is pushed as an element list.
		assertHas(page(host.vm.getItems(), "list", "items", 0, 2), "{items: {'$sel$':{'$lc$':['beta']}}}");
	}

	@Test
	void aModelEventWithoutAPageKeepsThePageOfThePaging() throws Exception {
		page(host.vm.getItems(), "list", "items", 1, 2);
		Paging paging = (Paging) host.view.getFellow("itemsPaging");
		// A current execution is set so the listener's responses collect on it, and it is cleared
		// afterwards; the event carries -1 as its page, and the paging stays on page 1.
		ExecutionImpl exec = new ExecutionImpl(null, null, null, host.view.getDesktop(), null);
		ExecutionsCtrl.setCurrent(exec);
		for (EventListener<? extends Event> listener : paging.getEventListeners("onPaging")) {
			((PagingListener) listener).onEvent(new PagingEvent("internalModelEvent", host.vm.getItems(), -1));
		}
		ExecutionsCtrl.setCurrent(null);
		assertEquals(1, paging.getActivePage());
		assertHas(JSONValue.toJSONString(exec.getAuResponses().get(0).getRawData()), "{items:{'$lc$':['gamma']}}");
	}

	@Test
	void pagingFindsTheModelOfAViewModelListAndOfATree() {
		// A plain list is paged too: page 1 of size 2 over Ann, Bob, Cid gives Cid.
		assertHas(page(host.vm.getNames(), "list", "names", 1, 2), "{names:{'$lc$':['Cid']}}");
		send("{'cmd':'selectNode','args':{'index':0}}");
		String res = page(host.vm.getTree(), "tree", "tree", 0, 1);
		assertHas(res, "{tree:{'$id$':'%s','activePage':0,'multiple':false,'pageSize':1".formatted(uid(host.vm.getTree())));
		assertHas(res, "'data':'docs'");
		assertHas(res, "'selection':{'$id$':");
	}

	@Test
	void pagingOfMapAndGroupedModels() {
		assertHas(page(host.vm.getMapModel(), "list", "mapModel", 0, 2), "{mapModel:{'Ann':3,'Bob':5}}");
		// Counting each head as a row gives Fruit, apple, pear, Vegetables, carrot, leek, pea, so
		// page 1 of size 3 is rows 3 to 5; the parsed page has just two keys.
		String res = page(host.vm.getGroups(), "list", "groups", 1, 3);
		String pushed = "{groups:{'$groups$':[[0,3]],'$lc$':['Vegetables','carrot','leek']}}".replace('\'', '"');
		assertHas(res, pushed);
		Map<?, ?> page = (Map<?, ?>) JSONValue.parse(pushed.substring("{groups:".length(), pushed.length() - 1));
		assertEquals(2, page.size());
	}

	@Test
	void nothingIsPushedWhileClientUpdateIsDisabled() {
		// With this attribute set, commands push no update@vm and paging answers an empty response
		// list.
		host.view.setAttribute("$DISABLE_CLIENT_UPDATE$", true);
		assertFalse(send("{'cmd':'addItem','args':{'item':'delta'}}").contains("update@vm"));
		assertFalse(send("{'cmd':'addNode','args':{'name':'src'}}").contains("update@vm"));
		assertEquals("[]", page(host.vm.getItems(), "list", "items", 0, 2));
	}
}
