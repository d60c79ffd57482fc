/*
 * Holds one attribute value as a node in a tree with a parent link, a child list and a flag, and
 * carries that tree across a Parcel. While a node's children are written, the node sits on a
 * static stack, and a child whose parent is on that stack writes null for it. The reading side
 * then sets those missing child-to-parent links again.
 */
package com.bradero.connext.encounter.attributes;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradero.connext.app.model.AttributeValue;

import java.util.ArrayList;
import java.util.List;

public class AttributeNode implements Parcelable {

    AttributeValue attributeValue;
    /**
     * Raw list expected to hold AttributeNode items; it stays null until setChildren is called or
     * the parcel constructor fills it.
     */
    List children = null;
    AttributeNode parent = null;
    boolean flagged = false;

    public AttributeNode(AttributeValue attributeValue) {
        this.attributeValue = attributeValue;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them: value, children, parent,
     * flag. Each child is built through CREATOR, which calls this constructor again for that
     * child.
     */
    protected AttributeNode(Parcel in) {
        attributeValue = in.readParcelable(AttributeValue.class.getClassLoader());
        children = new ArrayList();
        in.readTypedList(children, CREATOR);
        parent = in.readParcelable(AttributeNode.class.getClassLoader());
        flagged = in.readByte() != 0;
        // A child's back-link to this node is written as null, so it is set again here.
        for (Object child : children) {
            AttributeNode node = (AttributeNode) child;
            if (node.parent == null) {
                node.parent = this;
            }
        }
    }

    // Nodes whose children are being written, innermost last.
    private static final List<AttributeNode> writingChildren = new ArrayList<>();

    public static final Creator<AttributeNode> CREATOR = new Creator<AttributeNode>() {
        @Override
        public AttributeNode createFromParcel(Parcel in) {
            return new AttributeNode(in);
        }

        @Override
        public AttributeNode[] newArray(int size) {
            return new AttributeNode[size];
        }
    };

    /**
     * Returns everything before the last dot, e.g. "a.b.C" gives "a.b". A name with no dot gives
     * null, and ".C" gives an empty string.
     */
    public static String getParentPackage(String fullClassName) {
        int index = fullClassName.lastIndexOf('.');
        if (index == -1) {
            return null;
        }

        return fullClassName.substring(0, index);
    }

    public AttributeValue getAttributeValue() {
        return attributeValue;
    }

    public boolean isFlagged() {
        return flagged;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Equality rests on attributeValue alone; children, parent and flag are ignored, so two nodes
     * at different places in a tree can be equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AttributeNode other = (AttributeNode) obj;
        if (attributeValue == null) {
            if (other.attributeValue != null)
                return false;
        } else if (!attributeValue.equals(other.attributeValue))
            return false;

        return true;
    }

    /**
     * Matches equals by hashing only attributeValue: 31 * 31 plus its hash, so a null value gives
     * 961.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = prime;
        result = prime * result + ((attributeValue == null) ? 0 : attributeValue.hashCode());
        return result;
    }


    public void setChildren(List children) {
        this.children = children;
    }

    public void setParent(AttributeNode parent) {
        this.parent = parent;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(attributeValue, flags);
        // The stack is shared by every node, and the push and pop must surround writeTypedList so
        // nested child writes see the chain of nodes being written above them.
        writingChildren.add(this);
        dest.writeTypedList(children);
        // The pop happens before the parent is written, so this node is no longer on the stack.
        // contains compares with equals, so any stacked node with an equal value also counts as
        // the parent.
        writingChildren.remove(writingChildren.size() - 1);
        // A parent whose children are being written is written as null, because writing it
        // would write this node again. The reading side links children back to their parent.
        dest.writeParcelable(writingChildren.contains(parent) ? null : parent, flags);
        dest.writeByte((byte) (flagged ? 1 : 0));
    }
}
