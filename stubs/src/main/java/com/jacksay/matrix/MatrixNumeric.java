package com.jacksay.matrix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the outside matrix library that no registry serves: a square matrix of numbers
 * whose lines and columns are labelled by the same keys. Only the members this project calls.
 * A value is read as getValue(line, column); a key that is not in the matrix reads as null.
 */
public class MatrixNumeric<T> {

	private final List<T> keys;
	private final Map<T, Map<T, Double>> values = new LinkedHashMap<T, Map<T, Double>>();

	/** The flag is accepted for the callers' sake; they only pass false. */
	public MatrixNumeric(Collection<T> keys, boolean flag, double defaultValue) {
		this.keys = new ArrayList<T>(keys);
		for (T line : this.keys) {
			Map<T, Double> row = new LinkedHashMap<T, Double>();
			for (T column : this.keys) {
				row.put(column, defaultValue);
			}
			values.put(line, row);
		}
	}

	public MatrixNumeric(Collection<T> keys, double defaultValue) {
		this(keys, false, defaultValue);
	}

	public Double getValue(T line, T column) {
		Map<T, Double> row = values.get(line);
		return row == null ? null : row.get(column);
	}

	public void setValue(T line, T column, double value) {
		values.computeIfAbsent(line, k -> new LinkedHashMap<T, Double>()).put(column, value);
	}

	public List<T> getLines() {
		return keys;
	}

	public List<T> getColumns() {
		return keys;
	}

	public double getTotalLine(T line) {
		double total = 0;
		for (T column : keys) {
			Double value = getValue(line, column);
			total += value == null ? 0 : value;
		}
		return total;
	}

	public double getTotalColunm(T column) {
		double total = 0;
		for (T line : keys) {
			Double value = getValue(line, column);
			total += value == null ? 0 : value;
		}
		return total;
	}

	public double getTotal() {
		double total = 0;
		for (T line : keys) {
			total += getTotalLine(line);
		}
		return total;
	}

	@Override
	public String toString() {
		StringBuilder out = new StringBuilder();
		for (T column : keys) {
			out.append('\t').append(column);
		}
		out.append('\n');
		for (T line : keys) {
			out.append(line);
			for (T column : keys) {
				out.append('\t').append(getValue(line, column));
			}
			out.append('\n');
		}
		return out.toString();
	}
}
