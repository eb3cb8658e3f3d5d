/*
 * Runs a CPU detection state machine. initialize stores five CpuState objects once and tries to
 * get a CPU tracker. setState switches to a state and enters it, and setForeground passes
 * foreground changes to the current state. Transitions only take effect after initialize has run
 * and cpuEnabled is true.
 */
package apm.sdk.core.monitor.cpu;

import com.dj.cihuai.apm.task.AppState;

public class CpuMonitor {

    public boolean initialized = false;

    public com.dj.cihuai.controller.StateController controller;

    public CpuState normalState;

    public CpuState warningState;

    public CpuState criticalState;

    public CpuState idleState;

    public CpuState backgroundState;

    public CpuState currentState;

    public com.dj.cihuai.process.ProcessInfo processInfo;

    public boolean foreground;

    public boolean cpuEnabled = false;

    public com.dj.cihuai.tracker.CpuTracker cpuTracker;

    public CpuMonitor(com.dj.cihuai.process.ProcessInfo processInfo) {
        this.processInfo = processInfo;
    }

    public synchronized void enterIdleState() {
        setState(this.idleState);
    }

    public final void setState(CpuState state) {
        // If either flag is false, the call is dropped and currentState keeps its old value.
        if (this.cpuEnabled && this.initialized) {
            this.currentState = state;
            // The flag is true when the process is not in the foreground
            this.currentState.enter(controller, (processInfo == null || !processInfo.isForeground()));
            if (com.dj.cihuai.debug.DebugFlags.isDebug()) {
                com.dj.cihuai.log.Logger.log("APM-CPU", "change cpu exception detect state: " + this.currentState);
            }
        }
    }

    public void initialize(CpuState idleState, CpuState normalState, CpuState warningState, CpuState criticalState, CpuState backgroundState) {
        // Repeat calls are ignored, so the first set of states stays in place.
        if (this.initialized) {
            return;
        }
        this.idleState = idleState;
        this.normalState = normalState;
        this.warningState = warningState;
        this.criticalState = criticalState;
        this.backgroundState = backgroundState;

        try {
            // A failing tracker lookup is swallowed, leaving cpuTracker null while initialization
            // still completes.
            cpuTracker = com.dj.cihuai.capacity.CapacityUtil.getTracker(AppState.CPU);
        } catch (Throwable e) {
            //ignore
        }

        this.initialized = true;
    }

    public synchronized void setForeground(boolean foreground) {
        if (this.currentState == null || !this.cpuEnabled) {
            return;
        }
        // Only real changes are forwarded. The stored flag starts false, so a first call with
        // false is not passed on.
        if (this.foreground == foreground) {
            return;
        }
        this.foreground = foreground;
        this.currentState.setForeground(foreground);
    }
}
