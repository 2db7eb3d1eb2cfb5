package demo;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class RemoteRequestsTest extends DemoTest {
	private static final String CONVERT = "{'cmd':'$remoteConverter$','args':{'cv':'%s','uuid':'%s','value':%s}}";

	private String convert(String converter, String value) {
		return send(CONVERT, converter, uuid("birthday"), value);
	}

	@Test
	void converterAnswersTheToStringOfACachedBean() {
		assertHas(send(CONVERT, "$tsc$", "", "'" + uid(person) + "$$'"), "'$remoteConverter$','Ann Lee'");
		assertHas(send(CONVERT, "$tsc$", "", "'b99'"), "'error':'java.lang.NullPointerException: Bean is null [b99]'");
	}

	@Test
	void converterTakesTypedValues() {
		assertHas(convert("vm.typeConverter", "{'_@t':'date','_@n':963000000000}"), "'$remoteConverter$','Date ");
		assertHas(convert("vm.typeConverter", "{'_@t':'date$ld','_@n':0,'_@s':'2024-01-02'}"), "'LocalDate 2024-01-02'");
		assertHas(convert("vm.typeConverter", "{'_@t':'date$ldt','_@n':0,'_@s':'2024-01-02T03:04'}"), "'LocalDateTime 2024-01-02T03:04'");
		assertHas(convert("vm.typeConverter", "{'_@t':'double','_@n':'1.5'}"), "'Double 1.5'");
		assertHas(convert("vm.typeConverter", "{'_@t':'float','_@n':'2.5'}"), "'Float 2.5'");
	}

	@Test
	void converterReadsCachedBeansByTheirUid() {
		assertHas(convert("vm.typeConverter", "{'$id$':'" + uid(person) + "','firstName':'X'}"), "'Person Ann Lee'");
		assertHas(convert("vm.peopleConverter", "[{'$id$':'" + uid(person) + "','firstName':'X'},{'firstName':'New','lastName':'One'}]"),
				"'$remoteConverter$','Ann Lee, New One'");
	}

	@Test
	void converterOfAFormStatusAnswersTheCalledProperties() {
		assertHas(convert("vm.statusConverter", "{'dirty':true,'origin':{'$id$':'" + uid(person) + "'}}"),
				"'$remoteConverter$',{'$value$':'unsaved','$props$':['dirty']}");
	}

	@Test
	void dateConverterTakesMilliseconds() {
		assertHas(send("{'cmd':'$remoteConverter$','args':{'cv':'vm.dateConverter','value':963000000000,'cvp':{'format':['\\u0027yyyy\\u0027']}}}"),
				"'$remoteConverter$','2000'");
	}

	@Test
	void expressionsResolveComponentsPlaceholdersAndCachedBeans() {
		assertHas(send("{'cmd':'$remoteEL$','args':{'el':'vm.person.fullName','uuid':'%s'}}", uuid("items")), "'$remoteEL$','Ann Lee'");
		assertHas(send("{'cmd':'$remoteEL$','args':{'el':'vm.items[1]','uuid':'_z_4'}}"), "'$remoteEL$','beta'");
		assertHas(send("{'cmd':'$remoteEL$','args':{'el':'%s.lastName'}}", uid(person)), "'$remoteEL$','Lee'");
		assertHas(send("{'cmd':'$remoteEL$','args':{'uuid':'z1'}}"), "'error':'java.lang.NullPointerException: Expression is null'");
		assertHas(send("{'cmd':'$remoteEL$','args':{'el':'vm.person.getFullName()','uuid':'z1'}}"), "'error':'org.zkoss.zk.ui.UiException: Not an expression");
		assertHas(send("{'cmd':'$remoteEL$','args':{'el':'vm.person.class.name','uuid':'z1'}}"), "'error':'org.zkoss.zk.ui.UiException: Not an expression");
	}

	@Test
	void expressionInAnEachLoopLeavesTheViewAsItWas() {
		String res = send("{'cmd':'$remoteEL$','args':{'el':'status.each.name','$eachName$':'item','$forEachStatusName$':'status','$forEachStatus$':{'index':1,'current':{'name':'Bob'}}}}");
		assertHas(res, "'$remoteEL$','Bob'");
		assertFalse(host.view.hasAttribute("item") || host.view.hasAttribute("status"));
	}

	@Test
	void templateIsRenderedWithItsNodesAndParameters() {
		String res = send("{'cmd':'$createTemplate$','args':{'uri':'/demo-template.xml?title=People&mode=short'}}");
		assertHas(res, "'children':[{'tag':'label','attrs':{'value':'${each.fullName}'},'children':[]},{'tag':'button'");
		assertHas(res, "'params':{'title':'People','mode':'short'}");
	}
}
