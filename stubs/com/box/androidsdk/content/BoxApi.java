// Stand-in for the Box Android SDK's BoxApi: the base of BoxApiFile and BoxApiFolder, holding the
// session whose local folder stands for the Box account.
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxSession;

public class BoxApi {
    protected BoxSession mSession;

    public BoxApi(BoxSession session) {
        mSession = session;
    }
}
