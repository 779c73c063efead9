/*
 * Carries one snapshot of the server as the agent measured it: its CPU count and load, memory in
 * use and at most, platform, number of processes and the agent's judgment of its state. It is a
 * plain serializable bean with a no-argument constructor and one getter and setter per field, and
 * it holds no logic of its own.
 */
package com.garlalin.agent.api;

import java.io.Serializable;

import org.wellador.cloud.compute.Platform;

/**
 * The server's state and load as the agent last measured them.
 */
public class AgentData implements Serializable {
    /**
     * Fixed so that a serialized snapshot can still be read as long as the fields change only in
     * compatible ways.
     */
    private static final long serialVersionUID = -2286406347795624311L;

    private int              cpuCount;
    private float            cpuLoad;
    private int              currentRam;
    private int              maxRam;
    private Platform         platform;
    private int              processes;
    /**
     * Stays null until setServerState is called, just as the numeric fields stay at zero until
     * they are set.
     */
    private OperationalState serverState;

    public AgentData() { }

    public int getCpuCount() {
        return cpuCount;
    }

    public void setCpuCount(int cpuCount) {
        this.cpuCount = cpuCount;
    }

    public float getCpuLoad() {
        return cpuLoad;
    }

    public void setCpuLoad(float cpuLoad) {
        this.cpuLoad = cpuLoad;
    }

    public int getCurrentRam() {
        return currentRam;
    }

    public void setCurrentRam(int currentRam) {
        this.currentRam = currentRam;
    }

    public int getMaxRam() {
        return maxRam;
    }

    public void setMaxRam(int maxRam) {
        this.maxRam = maxRam;
    }

    public Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public int getProcesses() {
        return processes;
    }

    public void setProcesses(int processes) {
        this.processes = processes;
    }

    public OperationalState getServerState() {
        return serverState;
    }

    public void setServerState(OperationalState serverState) {
        this.serverState = serverState;
    }
}
