/*
 * Stores values in a tree addressed by IPath segments: find and put consume one segment per level
 * through hasNext and next, descending into the child of that name. put creates any missing nodes
 * on the way, each keeping a clone of the path up to its own segment, and sets the value only on
 * the last node.
 */
package com.dc.angry.base.arch.node;

import com.dc.angry.base.arch.func.Func1;
import com.dc.angry.base.arch.func.Func2;

import java.util.HashMap;
import java.util.Map;

public class TreeNode<T> {

    private final IPath path;

    public Map<String, TreeNode<T>> children = new HashMap<>();

    public T value;

    public final TreeNode<T> parent;

    public TreeNode(TreeNode<T> parent, IPath path) {
        this.parent = parent;
        this.path = path;
    }

    private Func2<TreeNode<T>, TreeNode<T>, IPath> getCreateAction() {
        // Ignores its parent argument and links the child to this node, the same node the only
        // caller passes.
        return (parent, path) -> new TreeNode<>(TreeNode.this, path.myClone());
    }

    public TreeNode<T> find(IPath path) {
        if (!path.hasNext()) {
            return this;
        }

        String name = path.next();
        if (!children.containsKey(name)) {
            return null;
        }

        return children.get(name).find(path);
    }

    /**
     * The predicate applies to the value of every node along the path, this one included.
     */
    public TreeNode<T> find(IPath path, Func1<Boolean, T> predicate) {
        if (!predicate.call(value)) {
            // A failing value ends the search with null even when the path would continue.
            return null;
        }

        if (!path.hasNext()) {
            return this;
        }

        String name = path.next();
        if (!children.containsKey(name)) {
            return null;
        }

        return children.get(name).find(path, predicate);
    }

    public void put(IPath path, T value) {
        if (!path.hasNext()) {
            this.value = value;
            return;
        }

        String name = path.next();
        if (!children.containsKey(name)) {
            // 创建节点时复制路径，使节点保存的路径不随游标移动而变化
            TreeNode<T> child = getCreateAction().call(this, path.leftOfCursor());
            children.put(name, child);
            // Continues with the same path, so the remaining segments are created beneath the new
            // child.
            child.put(path, value);
            return;
        }

        children.get(name).put(path, value);
    }

    public IPath getPath() {
        return path;
    }
}
