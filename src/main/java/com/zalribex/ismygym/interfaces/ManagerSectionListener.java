package com.zalribex.ismygym.interfaces;

import org.json.JSONObject;

/**
 * Tap on a section of the manager's menu.
 */
public interface ManagerSectionListener {
    void onSectionClicked(JSONObject section);
}
