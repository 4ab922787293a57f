package util;

import android.util.Pair;

/**
 * Two values held together: a group and its children, or a name and its value. The pair's first
 * value is also read as group and its second as children.
 */
public class GroupEntry extends Pair<Object, Object> {

    public final Object group;
    public final Object children;

    public GroupEntry(Object first, Object second) {
        super(first, second);
        this.group = first;
        this.children = second;
    }
}
