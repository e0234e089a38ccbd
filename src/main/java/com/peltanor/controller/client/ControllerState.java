/*
 * Stages a controller reports, carried in ControllerStatus.
 */
package com.peltanor.controller.client;

public enum ControllerState 
{
    IDLE,
    LOADING_REPO,
    STARTING_TEST,
    RUNNING_TEST,
    UPLOADING_RESULTS,
}
