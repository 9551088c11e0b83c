// Stand-in for the Box Android SDK's BoxRequestItem: a request about one item, with the fields to return.
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.models.BoxSession;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class BoxRequestItem<T, R extends BoxRequestItem<T, R>> extends BoxRequest<T, R> {
    protected final String mId;
    protected final Set<String> mFields = new LinkedHashSet<>();

    protected BoxRequestItem(String id, BoxSession session) {
        super(session);
        mId = id;
    }

    public String getId() {
        return mId;
    }

    /**
     * In the SDK these fields become the request's fields query parameter; here they only choose
     * which properties itemOf fills in.
     */
    public R setFields(String... fields) {
        mFields.clear();
        mFields.addAll(Arrays.asList(fields));
        return self();
    }
}
