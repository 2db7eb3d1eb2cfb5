/*
 * Adds to the binder and binder-control contracts two boolean validation calls, one for a property
 * save binding and one for a form save binding, plus access to an event queue.
 */
package org.zkoss.clientbind;

import java.io.Serializable;

import org.zkoss.bind.Binder;
import org.zkoss.bind.sys.BinderCtrl;
import org.zkoss.bind.sys.SaveFormBinding;
import org.zkoss.bind.sys.SavePropertyBinding;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventQueue;

public interface ClientBinder extends Binder, BinderCtrl, Serializable {
    boolean doValidate(Component component, SavePropertyBinding binding, boolean refreshAware);

    boolean doValidate(Component component, SaveFormBinding binding, boolean refreshAware);

    EventQueue<Event> getEventQueue();
}
