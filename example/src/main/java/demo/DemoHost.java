package demo;

import java.util.Map;
import java.util.function.Consumer;

import org.zkoss.clientbind.ClientBindComposer;
import org.zkoss.json.JSONArray;
import org.zkoss.json.JSONObject;
import org.zkoss.json.JSONValue;
import org.zkoss.zk.au.AuResponse;
import org.zkoss.zk.ui.AbstractComponent;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.http.ExecutionImpl;
import org.zkoss.zk.ui.impl.PageImpl;
import org.zkoss.zk.ui.metainfo.Annotation;
import org.zkoss.zk.ui.sys.ExecutionsCtrl;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.ListModel;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Tree;
import org.zkoss.zul.Window;

/**
 * The host's part of the example: builds a desktop, a page and the view that the demo view model
 * binds, applies ClientBindComposer to it, and serves the client's requests one at a time, each
 * in an execution of its own, whose posted events are handled after the request.
 */
public class DemoHost {
	private final Desktop desktop = new Desktop(new WebApp());
	final Window view = new Window();
	final DemoViewModel vm = new DemoViewModel();
	final ClientBindComposer composer = new ClientBindComposer();
	/** The responses of the start. */
	final String started;

	public DemoHost() {
		view.setId("win");
		view.setAttribute("vm", vm);
		view.setAttribute("$VM_ID$", "vm");
		listbox("items", vm.getItems());
		listbox("names", new ListModelList<>(vm.getNames()));
		listbox("mapModel", vm.getMapModel());
		listbox("groups", vm.getGroups());
		Tree tree = new Tree();
		tree.setModel(vm.getTree());
		bind(tree, "tree", tree::setPaginal);
		Datebox birthday = new Datebox();
		birthday.setId("birthday");
		view.appendChild(birthday);
		view.setPage(new PageImpl(desktop));
		started = run(() -> composer.doAfterCompose(view));
	}

	private void listbox(String prop, ListModel<?> model) {
		Listbox listbox = new Listbox();
		listbox.setModel(model);
		bind(listbox, prop, listbox::setPaginal);
	}

	/** Adds comp with model="@init(vm.prop)" to the view, paged by a paging of its own. */
	private void bind(AbstractComponent comp, String prop, Consumer<Paging> setPaginal) {
		comp.setId(prop);
		comp.addAnnotation("model", new Annotation(Map.of("value", "vm." + prop)));
		Paging paging = new Paging();
		paging.setId(prop + "Paging");
		setPaginal.accept(paging);
		view.appendChild(comp);
		view.appendChild(paging);
	}

	/** Serves one request, {"cmd": ..., "args": {...}}, and returns its responses as one line. */
	public String request(String line) {
		return run(() -> composer.service((Map<String, Object>) JSONValue.parse(line)));
	}

	private interface Task {
		void run() throws Exception;
	}

	/** Runs the task in a new execution: its responses, or its error, as a JSON line. */
	private String run(Task task) {
		ExecutionImpl exec = new ExecutionImpl(null, null, null, desktop, null);
		ExecutionsCtrl.setCurrent(exec);
		try {
			task.run();
			exec.processPostedEvents();
			JSONArray responses = new JSONArray();
			for (AuResponse response : exec.getAuResponses()) {
				JSONObject json = new JSONObject();
				json.put(response.getCommand(), response.getRawData());
				responses.add(json);
			}
			return JSONValue.toJSONString(responses);
		} catch (Exception e) {
			JSONObject error = new JSONObject();
			error.put("error", e.toString());
			return JSONValue.toJSONString(error);
		} finally {
			ExecutionsCtrl.setCurrent(null);
		}
	}
}
