// Stand-in for the APM SDK's CPU monitor state; entering a state only records it.
package apm.sdk.core.monitor.cpu;

public class CpuState {
    private boolean entered;
    private boolean background;

    public void enter(Object controller, boolean background) {
        this.entered = true;
        this.background = background;
    }

    public void setForeground(boolean foreground) {
        this.background = !foreground;
    }

    public boolean isBackground() {
        return background;
    }
}
