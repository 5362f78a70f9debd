/*
 * Process-wide registry that passes an activity result to every registered IExtra, in the order
 * they were added.
 */
package cc.sylerel.openapi.framework.proxy.extra;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class ExtraImpl implements IExtra {

    private static final ExtraImpl INSTANCE = new ExtraImpl();

    public static ExtraImpl getInstance() {
        return INSTANCE;
    }

    /**
     * Duplicates are allowed and are each notified. remove drops only the first matching entry.
     */
    private List<IExtra> extraList = new ArrayList<>();

    public void add(IExtra iExtra) {
        extraList.add(iExtra);
    }

    public void remove(IExtra iExtra) {
        extraList.remove(iExtra);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A copy, so a listener may add or remove itself while it handles the result.
        for(IExtra ex : new ArrayList<>(extraList)){
            ex.onActivityResult(requestCode, resultCode, data);
        }
    }
}
