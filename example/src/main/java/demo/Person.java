/*
 * Holds one person's names, birthday, tags and manager as bean properties for binding. fullName
 * and birthYear are derived, and the annotations make changes to their sources notify them too: a
 * first or last name change refreshes fullName, and a birthday change refreshes birthYear.
 */
package demo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.zkoss.bind.annotation.DependsOn;
import org.zkoss.bind.annotation.NotifyChange;

/**
 * A person of the demo: a name, a birthday, tags and a manager.
 */
public class Person {
	private String firstName;
	private String lastName;
	private Date birthday;
	private List<String> tags = new ArrayList<>();
	private Person manager;

	public Person() {
	}

	public Person(String firstName, String lastName) {
		this.firstName = firstName;
		this.lastName = lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	@DependsOn({"firstName", "lastName"})
	public String getFullName() {
		return firstName + " " + lastName;
	}

	public Date getBirthday() {
		return birthday;
	}

	@NotifyChange("birthYear")
	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	/**
	 * Read in the JVM's default time zone: 963000000000 ms falls in July 2000 in any zone, giving
	 * 2000, and no birthday gives null.
	 */
	public Integer getBirthYear() {
		if (birthday == null) {
			return null;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(birthday);
		return cal.get(Calendar.YEAR);
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public Person getManager() {
		return manager;
	}

	public void setManager(Person manager) {
		this.manager = manager;
	}

	@Override
	public String toString() {
		// Gives the full name, so a person shown as text reads like Ann Lee.
		return getFullName();
	}
}
