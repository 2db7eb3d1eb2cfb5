package demo;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each test starts the example's host afresh and sends requests as Main does. In request and
 * expected texts a single quote stands for a double quote.
 */
abstract class DemoTest {
	final DemoHost host = new DemoHost();
	final Person person = host.vm.getPerson();

	String send(String request, Object... args) {
		return host.request(request.formatted(args).replace('\'', '"'));
	}

	String uid(Object bean) {
		return host.composer.getBeanUid(bean);
	}

	String uuid(String id) {
		return host.view.getFellow(id).getUuid();
	}

	static void assertHas(String response, String expected) {
		assertTrue(response.contains(expected.replace('\'', '"')), response);
	}
}
