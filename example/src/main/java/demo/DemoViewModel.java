/*
 * Gives a bound view its state and behaviour: one person, list, map, grouped and tree models,
 * validators, converters and commands. The constructor finishes what field initializers can't,
 * filling the scores before the map model is built from them. Both validators report through
 * invalid, which flags the context and records a message on the binder. Each converter getter
 * returns a new instance. Commands change the person or the models in place, and only greet
 * declares a changed property.
 */
package demo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Converter;
import org.zkoss.bind.FormStatus;
import org.zkoss.bind.ValidationContext;
import org.zkoss.bind.Validator;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.NotifyChange;
import org.zkoss.bind.converter.FormatedDateConverter;
import org.zkoss.bind.sys.BinderCtrl;
import org.zkoss.clientbind.GsonConverter;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.DefaultTreeModel;
import org.zkoss.zul.DefaultTreeNode;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.ListModelMap;
import org.zkoss.zul.impl.GroupsListModel;

/**
 * The view model of the demo: a person, the models the view's lists and tree show, validators,
 * converters and commands.
 */
public class DemoViewModel {
	/**
	 * Starts as Ann Lee; the constructor makes it its own manager and tags it admin, so the object
	 * graph loops through manager.
	 */
	private final Person person = new Person("Ann", "Lee");
	private final ListModelList<String> items = new ListModelList<>(Arrays.asList("alpha", "beta", "gamma"));
	private final List<String> names = new ArrayList<>(Arrays.asList("Ann", "Bob", "Cid"));
	private final Map<String, Integer> scores = new LinkedHashMap<>();
	/**
	 * Set in the constructor, only after scores holds Ann 3, Bob 5 and Cid 8.
	 */
	private final ListModelMap<String, Integer> mapModel;
	/**
	 * Group rows come first and the heads second, in the same order: Fruit heads apple and pear,
	 * Vegetables heads carrot, leek and pea.
	 */
	private final GroupsListModel groups = new GroupsListModel(
			new Object[][]{{"apple", "pear"}, {"carrot", "leek", "pea"}}, new Object[]{"Fruit", "Vegetables"});
	private final DefaultTreeModel<String> tree = new DefaultTreeModel<>(new DefaultTreeNode<>("root"));
	private final Token token = new Token("t-1");
	private String message = "";

	public DemoViewModel() {
		person.setManager(person);
		person.getTags().add("admin");
		scores.put("Ann", 3);
		scores.put("Bob", 5);
		scores.put("Cid", 8);
		mapModel = new ListModelMap<>(scores);
		tree.getRoot().add(new DefaultTreeNode<>("docs"));
	}

	public Person getPerson() {
		return person;
	}

	public ListModelList<String> getItems() {
		return items;
	}

	public List<String> getNames() {
		return names;
	}

	public Map<String, Integer> getScores() {
		return scores;
	}

	public ListModelMap<String, Integer> getMapModel() {
		return mapModel;
	}

	public GroupsListModel getGroups() {
		return groups;
	}

	public DefaultTreeModel<String> getTree() {
		return tree;
	}

	/** No one has nicknames yet. */
	public List<String> getNicknames() {
		return null;
	}

	public Token getToken() {
		return token;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Null fails, and so does any text that is only whitespace, so an empty string and three
	 * spaces both fail.
	 */
	public Validator getNotEmpty() {
		return ctx -> {
			Object value = ctx.getProperty().getValue();
			if (value == null || value.toString().isBlank()) {
				invalid(ctx, "A value is required");
			}
		};
	}

	/** Validates a form of the person: the first name is required. */
	public Validator getFormValidator() {
		return ctx -> {
			String firstName = ((Person) ctx.getProperty().getValue()).getFirstName();
			if (firstName == null || firstName.isBlank()) {
				invalid(ctx, "The first name is required");
			}
		};
	}

	/**
	 * Flags the context invalid and adds the message to the binder's validation messages under the
	 * bound component's value property; the binder must be a BinderCtrl for the cast to succeed.
	 */
	private static void invalid(ValidationContext ctx, String message) {
		ctx.setInvalid();
		BindContext bindContext = ctx.getBindContext();
		((BinderCtrl) bindContext.getBinder()).getValidationMessages()
				.addMessages(bindContext.getComponent(), "value", null, new String[]{message});
	}

	/** Shows a value with its type; takes text trimmed. */
	public Converter<Object, Object, Component> getTypeConverter() {
		return new Converter<Object, Object, Component>() {
			public Object coerceToUi(Object value, Component component, BindContext ctx) {
				// A Double 1.5 shows as Double 1.5; null stays null.
				return value == null ? null : value.getClass().getSimpleName() + " " + value;
			}

			public Object coerceToBean(Object value, Component component, BindContext ctx) {
				// The text is trimmed, so '  Smith ' becomes Smith.
				return value == null ? null : value.toString().trim();
			}
		};
	}

	/** Shows people as their names, separated by commas, and takes them back. */
	public Converter<String, List<Person>, Component> getPeopleConverter() {
		return new Converter<String, List<Person>, Component>() {
			public String coerceToUi(List<Person> people, Component component, BindContext ctx) {
				return people.stream().map(Person::getFullName).collect(Collectors.joining(", "));
			}

			public List<Person> coerceToBean(String names, Component component, BindContext ctx) {
				// Each part becomes a first name with an empty last name, so Ann Lee, New One
				// gives two people whose first names are Ann Lee and New One.
				return Arrays.stream(names.split(", ")).map(name -> new Person(name, "")).collect(Collectors.toList());
			}
		};
	}

	/** Shows whether a form has unsaved changes; the status is read only. */
	public Converter<String, FormStatus, Component> getStatusConverter() {
		return new Converter<String, FormStatus, Component>() {
			public String coerceToUi(FormStatus status, Component component, BindContext ctx) {
				return status.isDirty() ? "unsaved" : "saved";
			}

			public FormStatus coerceToBean(String text, Component component, BindContext ctx) {
				return null;
			}
		};
	}

	public FormatedDateConverter getDateConverter() {
		return new FormatedDateConverter();
	}

	public GsonConverter getGsonConverter() {
		return new GsonConverter();
	}

	@Command
	@NotifyChange("message")
	public void greet(@BindingParam("target") Component target, @BindingParam("placeholder") Component placeholder,
			@BindingParam("person") Person person) {
		// Reads the target's id but the placeholder's uuid; the person is the one built from the
		// request.
		message = "Hello " + person.getFullName() + " from " + target.getId() + " and " + placeholder.getUuid();
	}

	@Command
	public void rename(@BindingParam("person") Person person, @BindingParam("name") String name) {
		// Renames the given person, which need not be this view model's, and declares no change.
		person.setFirstName(name);
	}

	@Command
	public void addItem(@BindingParam("item") String item) {
		items.add(item);
	}

	@Command
	public void removeItem(@BindingParam("index") int index) {
		// Removes by position, since the parameter is an int; an index outside the list throws.
		items.remove(index);
	}

	@Command
	public void selectItem(@BindingParam("index") int index) {
		// Selects the element at that index; an index past the end throws before the selection
		// changes.
		items.addToSelection(items.get(index));
	}

	@Command
	public void addNode(@BindingParam("name") String name) {
		tree.getRoot().add(new DefaultTreeNode<>(name));
	}

	@Command
	public void selectNode(@BindingParam("index") int index) {
		// Selects by position among the root's direct children only.
		tree.addToSelection(tree.getRoot().getChildren().get(index));
	}

	@Command
	public void multiple(@BindingParam("multiple") boolean multiple) {
		tree.setMultiple(multiple);
	}
}
