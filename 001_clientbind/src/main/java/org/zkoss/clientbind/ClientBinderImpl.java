package org.zkoss.clientbind;

import java.util.Map;
import java.util.function.Consumer;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Property;
import org.zkoss.bind.ValidationContext;
import org.zkoss.bind.impl.BindContextUtil;
import org.zkoss.bind.impl.BinderImpl;
import org.zkoss.bind.impl.ParamCall;
import org.zkoss.bind.sys.SaveFormBinding;
import org.zkoss.bind.sys.SavePropertyBinding;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;

/**
 * The binder of a client binding view: validates what the client sends and runs view model
 * commands with the client's parameters, tracking those the client asks back.
 */
public class ClientBinderImpl extends BinderImpl implements ClientBinder {
	private ParamCallEx _paramCall;

	public ClientBinderImpl(String qname, String qscope) {
		super(qname, qscope);
	}

	@Override
	public boolean doValidate(Component component, SavePropertyBinding binding, boolean refreshAware) {
		BindContext ctx = BindContextUtil.newBindContext(this, binding, true, null, component, null);
		return !binding.hasValidator() || doValidate(component, ctx, binding.getValidate(ctx), binding::validate, refreshAware);
	}

	@Override
	public boolean doValidate(Component component, SaveFormBinding binding, boolean refreshAware) {
		BindContext ctx = BindContextUtil.newBindContext(this, binding, true, null, component, null);
		return !binding.hasValidator() || doValidate(component, ctx, binding.getValidate(ctx), binding::validate, refreshAware);
	}

	/**
	 * Runs a validator over the property. When refreshAware, the component's earlier messages are
	 * cleared first; otherwise (an earlier validation of the same save failed) they stay.
	 */
	private boolean doValidate(Component component, BindContext ctx, Property property,
			Consumer<ValidationContext> validator, boolean refreshAware) {
		if (refreshAware) {
			getValidationMessages().clearMessages(component);
		}
		ValidationContext vctx = new ValidationContext() {
			private boolean _valid = true;

			public Property getProperty() {
				return property;
			}

			public BindContext getBindContext() {
				return ctx;
			}

			public boolean isValid() {
				return _valid;
			}

			public void setInvalid() {
				_valid = false;
			}
		};
		validator.accept(vctx);
		return vctx.isValid();
	}

	@Override
	public EventQueue<Event> getEventQueue() {
		return EventQueues.lookup(getQueueName(), getQueueScope(), true);
	}

	@Override
	protected ParamCall createParamCall(BindContext ctx) {
		return _paramCall = new ParamCallEx(getComposer());
	}

	@Override
	public void sendCommand(String command, Map<String, Object> args) {
		super.sendCommand(command, args);
		_paramCall.doCheckTrackingMap(getComposer());
	}

	private ClientBindComposer getComposer() {
		return (ClientBindComposer) getView().getAttribute("$composer");
	}
}
