/*
 * Lists the kinds of screen the action bar can be set up for.
 */
package com.rallato.whatsapp.enums;

public enum ActionbarType {
    MAIN, LIST, STORAGE, RECORDER, PLAYER, MAKING_EDIT, MAKING_LIST, SEARCH_LIST
}
