package com.oblato.authpoint.service;

/**
 * A screen that answers a pushed request; it is told the outcome through PushRequestHandler's
 * Listener.
 */
public interface ApprovalCallback extends PushRequestHandler.Listener {
}
