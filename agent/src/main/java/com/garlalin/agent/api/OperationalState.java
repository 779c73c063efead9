package com.garlalin.agent.api;

/**
 * How the agent judges its server: fine, with resources to spare, short of resources, or unable
 * to start as configured.
 */
public enum OperationalState { OK, EXCESS_RESOURCES, CONSTRAINED_RESOURCES, CONFIGURATION_FAILURE }
