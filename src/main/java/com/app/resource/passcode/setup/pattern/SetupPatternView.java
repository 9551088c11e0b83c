/*
 * Callbacks SetupPatternPresenter makes on the attached view, one for each possible outcome of a
 * drawn pattern.
 */
package com.app.resource.passcode.setup.pattern;

import com.app.resource.activities.base.Marker;

public interface SetupPatternView extends Marker {

    void onPatternConfirmed(String pattern);

    void onPatternMismatch();

    void onPatternRejected();

    void onFirstPatternAccepted();
}
