/*
 * Checks how the composer writes beans to JSON and how the setter mapper reads them back. Written
 * beans carry their uid under $id$, and a bean already written appears again as its uid alone.
 * Reading with the composer attached turns such a reference into the cached bean.
 */
package demo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.fasterxml.jackson.databind.JsonMappingException;

import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.zkoss.clientbind.ui.util.ObjectMappers;

class ObjectMappersTest extends DemoTest {
	@Test
	void writesBeansCollectionsAndNullsWithUids() {
		String vm = host.started, b = uid(person);
		assertHas(vm, "'person':{'$id$':'" + b + "','birthYear':null,'birthday':null,'firstName':'Ann'");
		assertHas(vm, "'tags':{'$id$':'" + uid(person.getTags()) + "','$lc$':['admin']}");
		assertHas(vm, "'scores':{'Ann':3,'Bob':5,'Cid':8}");
		assertHas(vm, "'nicknames':{'$lc$':[]}");
		// The person is its own manager, so the second visit writes only its uid.
		assertHas(vm, "'manager':{'$id$':'" + b + "'}");
		// A bean without properties is written with a toString function returning its text.
		assertHas(vm, "'token':{'$id$':'" + uid(host.vm.getToken()) + "','toString': function() { return 'Token t-1';}}");
		assertSame(host.vm.getToken(), host.composer.getCachedBeanById(uid(host.vm.getToken())));
		// a list model's elements are pushed as the outermost list, without an uid
		assertHas(send("{'cmd':'addItem','args':{'item':'delta'}}"), "{items:{'$lc$':['alpha','beta','gamma','delta']}}");
	}

	@Test
	void readsThroughSettersAndResolvesCachedBeans() throws Exception {
		Person copy = ObjectMappers.SETTER_OBJECT_MAPPER.readValue(host.composer.writeValueAsString(person), Person.class);
		assertEquals("Ann Lee", copy.getFullName());
		assertEquals(List.of("admin"), copy.getTags());
		assertNotNull(copy.getManager());
		Person read = ObjectMappers.SETTER_OBJECT_MAPPER.readerFor(Person.class).withAttribute("$composer$", host.composer)
				.readValue("{'firstName':'Eve','manager':{'$id$':'%s','firstName':'X'}}".formatted(uid(person)).replace('\'', '"'));
		assertEquals("Eve", read.getFirstName());
		// The $id$ resolves to the cached person; the firstName X beside it is not applied, so the
		// person keeps Ann.
		assertSame(person, read.getManager());
		assertEquals("Ann", person.getFirstName());
		// An object where a list is expected must fail with a mapping error within five seconds.
		assertThrows(JsonMappingException.class, () -> assertTimeoutPreemptively(Duration.ofSeconds(5),
				() -> ObjectMappers.SETTER_OBJECT_MAPPER.readValue("{\"tags\":{\"size\":1}}", Person.class)));
	}
}
