/*
 * Checks the composer's bean cache and its command handling. The first push gives the view model
 * uid b1 and the person b6, and the cache answers those uids with the same objects. Commands get
 * their parameters resolved and their changes pushed.
 */
package demo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class ComposerTest extends DemoTest {
	@Test
	void startPushesTheViewModelWithItsUids() {
		assertHas(host.started, "'update@vm','b1',{'b1':{'$id$':'b1','groups':{'$id$':'b2'");
		assertHas(host.started, "'person':{'$id$':'b6'");
		assertSame(host.vm, host.composer.getCachedBeanById("b1"));
		assertSame(person, host.composer.getCachedBeanById("b6"));
		// Putting another bean under b6 takes that uid away from the person.
		host.composer.setCachedBeanById("b6", host.vm.getToken());
		assertNotEquals("b6", uid(person));
	}

	@Test
	void commandResolvesItsParametersAndPushesItsNotifyChange() {
		String res = send("{'cmd':'greet','args':{'target':'%s','placeholder':'_z_9','person':{'firstName':'Joe','lastName':'Doe'}}}",
				uuid("items"));
		assertEquals("Hello Joe Doe from items and _z_9", host.vm.getMessage());
		assertHas(res, "'update@vm','message',{'message':'Hello Joe Doe from items and _z_9'}");
		assertHas(res, "'$afterCommand','greet',{'target'");
	}

	@Test
	void trackedParameterComesBackInCtacAsTheCommandLeftIt() {
		// $cta$ asks for person to be sent back after the command, in $ctac$, carrying the rename.
		String res = send("{'cmd':'rename','args':{'$cta$':['person'],'person':{'firstName':'Ann','lastName':'Lee'},'name':'Zoe'}}");
		assertHas(res, "'$afterCommand','rename'");
		assertHas(res, "'$ctac$':{'person':{'$id$':");
		assertHas(res, "'firstName':'Zoe','fullName':'Zoe Lee'");
	}
}
