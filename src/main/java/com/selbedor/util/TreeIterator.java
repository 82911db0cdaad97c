package com.selbedor.util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * Iterator over the items of all nodes of a tree. Subclasses tell the
 * children of a node and the items of a node.
 * 
 * @param <T>
 *            type of the items
 * @param <N>
 *            type of the tree nodes
 */
public abstract class TreeIterator<T, N> implements Iterator<T> {
	/**
	 * Order in which the nodes of the tree are visited.
	 */
	public enum Order {
		/** The root first, then its children, then their children and so on. */
		BreadthFirst
	}

	/** nodes whose items are still to be returned, in the order they are visited */
	private final LinkedList<N> nodes = new LinkedList<N>();
	/**
	 * Starts empty so that the first hasNext takes the root from nodes.
	 */
	private Iterator<T> current = new NoElementsIterator<T>();

	/**
	 * Creates an iterator over the items of root and all nodes under it.
	 * 
	 * @param root
	 *            The node to start at.
	 * @param order
	 *            The order in which the nodes are visited.
	 */
	public TreeIterator(N root, Order order) {
		// order is not stored. Nodes are always visited breadth first, as BreadthFirst is the only
		// Order value.
		nodes.add(root);
	}

	/**
	 * Returns the children of a node.
	 * 
	 * @param node
	 *            The node whose children to return.
	 * @return Iterator over the children of node.
	 */
	protected abstract Iterator<N> getChildren(N node);

	/**
	 * Returns the items of a node.
	 * 
	 * @param node
	 *            The node whose items to return.
	 * @return Iterator over the items of node.
	 */
	protected abstract Iterator<T> getIterator(N node);

	/**
	 * @return True iff a node not yet visited has more items.
	 */
	public boolean hasNext() {
		// Nodes with no items are skipped until one has an item or no node is left.
		while (!current.hasNext()) {
			if (nodes.isEmpty())
				return false;
			// Taking from the front while adding at the end makes nodes a queue, which gives
			// breadth-first order.
			N node = nodes.removeFirst();
			// A node's children are queued when it is visited, before any of its items are
			// returned.
			for (Iterator<N> children = getChildren(node); children.hasNext();)
				nodes.add(children.next());
			// A node whose items are empty is passed over by the next round of the loop.
			current = getIterator(node);
		}
		return true;
	}

	/**
	 * @return The next item.
	 */
	public T next() {
		// hasNext loads the next node, so calling next alone, without hasNext, works.
		if (!hasNext())
			throw new NoSuchElementException();
		return current.next();
	}
}
