/*
 * Sends binding requests to a fresh host and checks the person bean and the response text. Updates
 * use $updateBinding$, lone checks use $validateBinding$ and form saves use $formSave$; optional
 * keys name a converter or validators. A base id ending in $$ addresses a form of the bean, so
 * only a valid save writes to the person.
 */
package demo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;
import org.zkoss.bind.Form;
import org.zkoss.bind.converter.FormattedTimeConverter;

class BindingRequestsTest extends DemoTest {
	/**
	 * Arguments are base id, property, raw JSON value and a suffix; %1$s repeats the base id as
	 * $id$, and the value goes in unquoted.
	 */
	private static final String UPDATE = "{'cmd':'$updateBinding$','args':{'baseId':'%s','$ubd$':{'$id$':'%1$s','prop':'%s','value':%s}%s}}";
	/**
	 * Names vm.notEmpty as the validator of the component with that uuid; %1$s reuses the uuid for
	 * the validated property.
	 */
	private static final String VALIDATE = ",'$vbd$':{'value':['vm.notEmpty'],'uuid':'%s'},'$vbp$':{'uuid':'%1$s'}";

	@Test
	void updateSetsAPropertyAndPushesWhatDependsOnIt() {
		String b = uid(person);
		String res = send(UPDATE, b, "firstName", "'Bob'", "");
		assertEquals("Bob", person.getFirstName());
		assertHas(res, "'$updateBinding$','Bob'");
		// fullName is pushed because Person declares it depends on firstName: Ann Lee becomes Bob
		// Lee.
		assertHas(res, "'update@vm','%s.fullName',{'%1$s.fullName':'Bob Lee'}".formatted(b));
	}

	@Test
	void updateConvertsAndPushesTheNotifyChangeOfTheSetter() {
		String b = uid(person);
		send(UPDATE, b, "lastName", "'  Smith '", ",'cv':'vm.typeConverter'");
		assertEquals("Smith", person.getLastName());
		String res = send(UPDATE, b, "birthday", "963000000000", ",'cv':'vm.dateConverter','uuid':'" + uuid("birthday") + "'");
		assertEquals(new Date(963000000000L), person.getBirthday());
		// 963000000000 ms is a date in 2000, and the setter's @NotifyChange pushes birthYear along
		// with the new birthday.
		assertHas(res, "'update@vm','%s.birthYear',{'%1$s.birthYear':2000}".formatted(b));
		assertHas(res, "'$updateBinding$',{'$ubd$':false}");
	}

	@Test
	void clearingATimeKeepsNoDate() {
		person.setBirthday(new Date(963000000000L));
		host.view.setAttribute("timeConverter", new FormattedTimeConverter());
		// An empty text through the time converter clears the birthday instead of keeping the
		// earlier date.
		send(UPDATE, uid(person), "birthday", "''", ",'cv':'timeConverter','uuid':'" + uuid("birthday") + "'");
		assertNull(person.getBirthday());
	}

	@Test
	void updateSetsABracketProperty() {
		assertHas(send(UPDATE, uid(person), "tags[0]", "'owner'", ""), "'$updateBinding$','owner'");
		assertEquals("owner", person.getTags().get(0));
	}

	@Test
	void updateOfAFormValidatesWithoutTouchingTheOrigin() {
		// The $$ suffix targets the form, so the response echoes Form while the person keeps Ann.
		String res = send(UPDATE, uid(person) + "$$", "firstName", "'Form'", VALIDATE.formatted(uuid("birthday")));
		assertHas(res, "'$updateBinding$','Form'");
		assertEquals("Ann", person.getFirstName());
	}

	@Test
	void failedValidationSkipsTheUpdateAndRecordsItsMessage() {
		String res = send(UPDATE, uid(person), "firstName", "''", VALIDATE.formatted(uuid("birthday")));
		assertHas(res, "'$updateBinding$',{'$ubd$':false}");
		assertHas(res, "'$afterCommand','$rec$',true");
		assertEquals("Ann", person.getFirstName());
		// notEmpty rejects the empty name, and its message is kept by the binder.
		assertArrayEquals(new String[]{"A value is required"}, host.composer.getBinder().getValidationMessages().getMessages());
	}

	@Test
	void updateWithoutABaseSetsTheExpression() {
		assertHas(send("{'cmd':'$updateBinding$','args':{'ex':'vm.message','$ubd$':{'prop':'message','value':'hi'}}}"), "'$updateBinding$','hi'");
		assertEquals("hi", host.vm.getMessage());
	}

	@Test
	void validateAnswersWhetherTheValueIsValid() {
		String request = "{'cmd':'$validateBinding$','args':{'$vbd$':{'value':['vm.notEmpty'],'uuid':'%s'},'$vbp$':{'$id$':'%s','uuid':'%1$s','prop':'firstName','value':'%s'}}}";
		assertHas(send(request, uuid("birthday"), uid(person), "x"), "'$validateBinding$',true");
		assertHas(send(request, uuid("birthday"), uid(person), ""), "'$validateBinding$',false");
		// b99 matches no cached bean, so the request answers an error; with no validator named,
		// the empty value counts as valid.
		assertHas(send(request, uuid("birthday"), "b99", "x"), "'error':'java.lang.NullPointerException: Bean is null [b99]'");
		assertHas(send(request.replace("'vm.notEmpty'", "null"), uuid("birthday"), uid(person), ""), "'$validateBinding$',true");
	}

	/**
	 * Arguments are bean uid, first name and validator keys; the form and its dirty field both
	 * carry the uid plus $$.
	 */
	private static final String SAVE = "{'cmd':'$formSave$','args':{'formId':'f','form':{'$id$':'%1$s$$','firstName':'%2$s','lastName':'Lee'},'$ubd$':[{'$id$':'%1$s$$','prop':'firstName','value':'%2$s'}]%3$s}}";

	@Test
	void formSaveWritesTheDirtyFieldsOnlyWhenValid() {
		String validator = ",'$vbd$':{'value':['vm.formValidator'],'uuid':'%s'},'$vbp$':{'firstName':'%s'},'$vbcp$':{}";
		// An empty first name fails the form validator, so nothing is saved and Ann stays.
		assertHas(send(SAVE, uid(person), "", validator.formatted(uuid("birthday"), "")), "'$formSave$',false");
		assertEquals("Ann", person.getFirstName());
		String res = send(SAVE, uid(person), "Fay", validator.formatted(uuid("birthday"), "Fay"));
		assertHas(res, "'$formSave$',true");
		assertHas(res, "'update@vm','%s',{'%1$s':{'$id$':'%1$s',".formatted(uid(person)));
		assertEquals("Fay", person.getFirstName());
	}

	@Test
	void formSaveChecksEachFieldValidator() {
		String fields = ",'$vsfb$':{'firstName':{'value':['vm.notEmpty'],'uuid':'%s'}},'$vbp$':{'firstName':''},'$vbcp$':{}";
		assertHas(send(SAVE, uid(person), "", fields.formatted(uuid("birthday"))), "'$formSave$',false");
		assertEquals("Ann", person.getFirstName());
	}

	@Test
	void formSaveWithoutValidatorsSavesAtOnce() {
		assertHas(send(SAVE, uid(person), "Kim", ""), "'$formSave$',true");
		assertEquals("Kim", person.getFirstName());
		assertHas(send(SAVE, uid(person), "Lou", ",'$vbd$':{'value':[null],'uuid':'x'},'$vbp$':{},'$vbcp$':{}"), "'$formSave$',true");
		assertEquals("Lou", person.getFirstName());
	}

	@Test
	void gsonConverterTurnsAnUidIntoItsBeanOrAForm() {
		String b = uid(person), cv = ",'cv':'vm.gsonConverter','uuid':'" + uuid("birthday") + "'";
		person.setManager(null);
		// An object with only $id$ resolves to the cached bean, here the person itself.
		send(UPDATE, b, "manager", "{'$id$':'" + b + "'}", cv);
		assertSame(person, person.getManager());
		send(UPDATE, b, "manager", "{'$id$':'" + b + "$$','value':{'firstName':'Max'}}", cv);
		assertTrue(person.getManager() instanceof Form);
		assertEquals("Max", person.getManager().getFirstName());
		// The ids f1 and f2 name no cached bean, so the nested values are read from their fields,
		// down to the manager's manager.
		send(UPDATE, b, "manager", "{'$id$':'" + b + "$$','value':{'$id$':'f1','firstName':'Max','manager':{'$id$':'f2','firstName':'Boss'}}}", cv);
		assertEquals("Max", person.getManager().getFirstName());
		assertEquals("Boss", person.getManager().getManager().getFirstName());
	}
}
