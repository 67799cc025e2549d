/*
 * Relays another observable's notifications into target's dispatch, keeping the original sender
 * and sending the fixed flags as the mask. Depending on the mode, both kinds become changes, both
 * become invalidations, or each keeps its kind.
 */
package app.observable;

public class ChangeForwarder implements Observer {

    public enum ForwardMode {
        AlwaysAsChange,
        AlwaysAsInvalidate,
        TrueForward
    }

    private ObservableBase target;
    private int flags;
    private ForwardMode mode;

    public ChangeForwarder(ObservableBase target, int flags, ForwardMode mode){
        this.target = target;
        this.flags = flags;
        this.mode = mode;
    }

    /**
     * Because target's dispatch honours batching, forwarded events are held while target is inside
     * a batch.
     */
    public void onChanged2(Object sender, Object argument) {
        if(mode == ForwardMode.AlwaysAsInvalidate){
            target.dispatchInvalidate(sender, flags);
        }else{
            target.dispatchChange(sender, flags);
        }
    }

    public void onInvalidated2(Object sender, Object argument) {
        if(mode == ForwardMode.AlwaysAsChange) {
            target.dispatchChange(sender, flags);
        }else{
            target.dispatchInvalidate(sender, flags);
        }
    }
}
