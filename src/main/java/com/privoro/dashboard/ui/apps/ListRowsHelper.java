/*
 * Holds a flat list of launch items and maps each index to a (row, column) pair with rows four
 * wide; for example, index 9 is row 2, column 1. Find, remove and insert return such a pair, and
 * update takes one, so callers learn which row changed. getItems and getRow return copies, so
 * callers can't change the stored list through them.
 */
package com.privoro.dashboard.ui.apps;

import android.util.Pair;

import app.launcher.core.model.LaunchItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one list of items and cuts it into rows of four. Positions are (row, column) pairs.
 */
class ListRowsHelper {
    private static final int ROW_SIZE = 4;
    private final ArrayList<LaunchItem> items = new ArrayList<>();

    public void clear() {
        items.clear();
    }

    public void setItems(List<LaunchItem> newItems) {
        items.clear();
        items.addAll(newItems);
    }

    public ArrayList<LaunchItem> getItems() {
        return new ArrayList<>(items);
    }

    public int getItemCount() {
        return items.size();
    }

    public int getRowCount() {
        // Rounds up: 9 items give (9 + 3) / 4 = 3 rows, and 0 items give 0.
        return (items.size() + ROW_SIZE - 1) / ROW_SIZE;
    }

    public List<LaunchItem> getRow(int row) {
        // A row past the end yields an empty list instead of throwing, and the last row may hold
        // fewer than four items.
        int start = Math.min(row * ROW_SIZE, items.size());
        return new ArrayList<>(items.subList(start, Math.min(start + ROW_SIZE, items.size())));
    }

    public Pair<Integer, Integer> find(LaunchItem item) {
        // indexOf compares with equals and finds the first match.
        int index = items.indexOf(item);
        return index == -1 ? null : position(index);
    }

    public void update(Pair<Integer, Integer> position, LaunchItem item) {
        // The position must point at an existing item; otherwise set throws
        // IndexOutOfBoundsException.
        items.set(position.first * ROW_SIZE + position.second, item);
    }

    public Pair<Integer, Integer> remove(LaunchItem item) {
        int index = items.indexOf(item);
        if (index == -1) {
            return null;
        }
        // Later items shift back by one, so their positions change too.
        items.remove(index);
        return position(index);
    }

    /**
     * An index outside the list appends the item.
     */
    public Pair<Integer, Integer> insert(int index, LaunchItem item) {
        // With 5 items, an index of -1 or 9 appends at 5 and returns (1, 1).
        if (index < 0 || index > items.size()) {
            index = items.size();
        }
        items.add(index, item);
        return position(index);
    }

    private static Pair<Integer, Integer> position(int index) {
        return new Pair<>(index / ROW_SIZE, index % ROW_SIZE);
    }
}
