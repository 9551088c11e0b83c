/*
 * Checks patterns for the setup screen in two stages and reports each outcome to the attached
 * SetupPatternView. The first valid pattern is kept, and a later one must equal it exactly.
 * Patterns arrive as JSON lists of PatternCell. The stage and the first pattern are written to and
 * read from a Bundle, so they survive recreation.
 */
package com.app.resource.passcode.setup.pattern;

import android.content.Context;
import android.os.Bundle;

import com.app.resource.activities.base.CallbackHolder;
import com.app.resource.passcode.setup.LockPreferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tohsoft.lock.themes.custom.pattern.PatternCell;

import java.util.List;

public class SetupPatternPresenter extends CallbackHolder<SetupPatternView> {

    private Context context;

    private String typedPassword = "";
    // 1: first pattern entry, 2: confirmation entry
    int state = 1;

    public SetupPatternPresenter(Context context, Bundle savedInstanceState) {
        super("");
        this.context = context;
        if (savedInstanceState != null) {
            state = savedInstanceState.getInt("state", 1);
            typedPassword = savedInstanceState.getString("typed_password", "");
        }
    }

    /**
     * Parses the JSON into PatternCell items and accepts four or more, so a three-cell pattern is
     * rejected and a four-cell one passes.
     */
    private boolean isLongEnough(String password) {
        Gson gson = new Gson();
        List<PatternCell> items = gson.fromJson(password, new TypeToken<List<PatternCell>>() {
        }.getType());
        return items.size() >= 4;
    }

    private boolean matchesTypedPattern(String pattern) {
        return typedPassword.equals(pattern);
    }

    public void saveState(Bundle outState) {
        outState.putString("typed_password", typedPassword);
        outState.putInt("state", state);
    }

    public void savePassword(String pattern) {
        LockPreferences preferences = new LockPreferences(context);
        preferences.saveLockType(0);
        preferences.savePassword(pattern);
    }

    public void onPatternEntered(String pattern) {
        // Length is checked in both stages; a rejection leaves the state and the stored first
        // pattern unchanged.
        if (!isLongEnough(pattern)) {
            getCallback().onPatternRejected();
            return;
        }
        if (state == 1) {
            typedPassword = pattern;
            getCallback().onFirstPatternAccepted();
            state = 2;
        } else if (state == 2) {
            if (matchesTypedPattern(pattern)) {
                getCallback().onPatternConfirmed(pattern);
            } else {
                getCallback().onPatternMismatch();
            }
        }
    }
}
