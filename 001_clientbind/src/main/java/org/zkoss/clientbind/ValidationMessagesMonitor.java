/*
 * Wraps a ValidationMessages store so that each clear, set and add call first delegates to the
 * wrapped store and then queues an $afterCommand invocation on the owner's view. Reads and
 * field-value lookups pass straight through. It also presents the whole message list as a
 * read-only Collection of strings, with each query working on the array getMessages returns at
 * that moment. Every mutating Collection method throws UnsupportedOperationException.
 */
package org.zkoss.clientbind;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import org.zkoss.bind.sys.ValidationMessages;
import org.zkoss.zk.au.out.AuInvoke;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.util.Clients;

public class ValidationMessagesMonitor implements ValidationMessages, Collection<String>, Serializable {
    /**
     * Supplies the view whose uuid keys the notification and whose widget receives the invocation.
     */
    private final ClientBindComposer owner;
    /**
     * The wrapped store that holds all messages; this class keeps no message state of its own.
     */
    private final ValidationMessages messages;
    public ValidationMessagesMonitor(ClientBindComposer owner, ValidationMessages messages) {
        this.owner = owner;
        this.messages = messages;
    }

    /**
     * Queues an AuInvoke of $afterCommand with the arguments "$rec$" and true on the owner's view,
     * keyed by the view's uuid.
     */
    private static void sendNotification(ClientBindComposer owner) {
        //invoke after command
        Clients.response(owner.view.getUuid(), new AuInvoke(owner.view, "$afterCommand", new Object[]{"$rec$", true}));
    }

    @Override
    public void clearMessages(Component component, String key) {
        // Delegation comes first so the notification always follows the updated state.
        messages.clearMessages(component, key);
        sendNotification(owner);
    }

    @Override
    public void clearMessages(Component component) {
        messages.clearMessages(component);
        sendNotification(owner);
    }

    @Override
    public void clearKeyMessages(Component component, String key) {
        messages.clearKeyMessages(component, key);
        sendNotification(owner);
    }

    @Override
    public void clearKeyMessages(String key) {
        messages.clearKeyMessages(key);
        sendNotification(owner);
    }

    @Override
    public void clearAllMessages() {
        messages.clearAllMessages();
        sendNotification(owner);
    }

    @Override
    public String[] getMessages(Component component, String key) {
        return messages.getMessages(component, key);
    }

    @Override
    public String[] getMessages(Component component) {
        return messages.getMessages(component);
    }

    @Override
    public String[] getMessages() {
        return messages.getMessages();
    }

    @Override
    public String[] getKeyMessages(Component component, String key) {
        return messages.getKeyMessages(component, key);
    }

    @Override
    public String[] getKeyMessages(String key) {
        return messages.getKeyMessages(key);
    }

    @Override
    public void setMessages(Component component, String key, String group, String[] strings) {
        messages.setMessages(component, key, group, strings);
        sendNotification(owner);
    }

    @Override
    public void setMessages(Component component, String key, String group, String[] strings, Object value) {
        messages.setMessages(component, key, group, strings, value);
        sendNotification(owner);
    }

    @Override
    public void addMessages(Component component, String key, String group, String[] strings) {
        messages.addMessages(component, key, group, strings);
        sendNotification(owner);
    }

    @Override
    public void addMessages(Component component, String key, String group, String[] strings, Object value) {
        messages.addMessages(component, key, group, strings, value);
        sendNotification(owner);
    }

    @Override
    public Object getFieldValue(String key) {
        return messages.getFieldValue(key);
    }

    @Override
    public Object getFieldValue(Component component, String key) {
        return messages.getFieldValue(component, key);
    }

    @Override
    public Object[] getFieldValues(String key) {
        return messages.getFieldValues(key);
    }

    @Override
    public Object[] getFieldValues(Component component, String key) {
        return messages.getFieldValues(component, key);
    }

    @Override
    public Component getAssociate(String key) {
        return messages.getAssociate(key);
    }

    @Override
    public Component[] getAssociates(String key) {
        return messages.getAssociates(key);
    }

    @Override
    public int size() {
        // Counts every message regardless of component or key, so an empty store makes isEmpty
        // true.
        return messages.getMessages().length;
    }

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public boolean contains(Object o) {
        // Wraps the current message array in a list view for the check, so later changes to the
        // store show up on the next call.
        return Arrays.asList(getMessages()).contains(o);
    }

    @Override
    public Iterator<String> iterator() {
        return Arrays.asList(getMessages()).iterator();
    }

    @Override
    public String[] toArray() {
        return getMessages();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        // The argument is not used; the result is the String array from getMessages.
        return (T[]) getMessages();
    }

    @Override
    public boolean add(String s) {
        // Changes through the Collection view are refused; messages change only through the
        // ValidationMessages methods, which also notify the client.
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public boolean remove(Object o) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return Arrays.asList(getMessages()).containsAll(c);
    }

    @Override
    public boolean addAll(Collection<? extends String> c) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException("read only");
    }
}
