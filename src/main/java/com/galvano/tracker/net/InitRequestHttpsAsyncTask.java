package com.galvano.tracker.net;

/**
 * Posts the tracker's init request ({"game_id","gcode"}) to the log server's init address, as
 * RequestHttpsAsyncTask posts logs.
 */
public class InitRequestHttpsAsyncTask extends RequestHttpsAsyncTask {
}
