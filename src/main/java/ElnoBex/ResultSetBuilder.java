package ElnoBex;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * <p>
 * Builds result sets by wrapping the current result set with paging, sorting,
 * caching and filtering steps, or by building joined and indexed result sets.
 * </p>
 * 
 */
public

class ResultSetBuilder {

	/**
	 * The session the result sets are built for.
	 */
	private QuerySession session = null;

	/**
	 * The current result set.
	 */
	private ResultIterator resultSet = null;

	/**
	 * Initializes a new result set builder.
	 * 
	 * @param session
	 *            The session the result sets are built for.
	 * @param anRs
	 *            The initial result set.
	 */
	public ResultSetBuilder(QuerySession session,
			ResultIterator anRs) {

		this.session = session;

		resultSet = anRs;
	}

	/**
	 * Applies paging to the result set managed by this builder instance.
	 * 
	 * @param tags
	 *            The paging specification.
	 * @param pageSize
	 *            The page size.
	 * @return This builder instance.
	 * @throws Exception
	 *             Thrown if there is no result set or it does not support
	 *             paging.
	 */
	public ResultSetBuilder applyPaging(PagingSpec tags,
			int pageSize)
			throws Exception {

		// Paging is only possible on a ScrollableResultSet. Any other type throws and leaves the
		// current result set unchanged.
		if (resultSet == null)
			throw ErrorFactory.create(
					"Internal Error. ", "Result set is not ready.", new Object[0]);

		else if (resultSet instanceof ScrollableResultSet) {

			PagedResultSet RS = new PagedResultSet(session, tags, (ScrollableResultSet) resultSet);

			RS.setPageSize(pageSize);

			resultSet = RS;

		} else {

			throw ErrorFactory.create("Internal Error. ",
					"The paging is not supported for this type of ResultSet.", new Object[0]);
		}

		return (this);
	}

	/**
	 * Applies a sorting to the current result set.
	 * 
	 * @param aSpecifier
	 *            The sort key.
	 * @param smap
	 *            The structure map of the result.
	 * @param isAscending
	 *            When true the result is sorted in ascending order.
	 * @return This builder instance.
	 * @throws Exception
	 *             Thrown if there is no result set or sorting fails.
	 */
	public ResultSetBuilder applySort(SortKey aSpecifier,
			StructureMap smap, boolean isAscending)
			throws Exception {

		if (resultSet == null)
			throw ErrorFactory.create(
					"Internal Error. ", "Result set is not ready.", new Object[0]);

		// The column mapping is built from the columns of the result set being wrapped, before it
		// is replaced.
		ColumnMapping scdr =
				new ColumnMapping(resultSet.getColumns());

		// Ascending is set on both the mapping and the sorted set, so the two stay in step.
		scdr.setAscending(isAscending);

		SortedResultSet RS =
				new SortedResultSet(session, smap, resultSet);

		RS.setSortKey(aSpecifier);
		RS.setColumnMapping(scdr);
		RS.setAscending(isAscending);
		// The sort runs here. If it throws, the builder keeps its previous result set, because the
		// assignment comes after.
		RS.execute();

		resultSet = RS;

		return (this);
	}

	/**
	 * Applies a sorting with function metadata to the current result set.
	 * 
	 * @param aSpecifier
	 *            The sort key.
	 * @param fmd
	 *            Function metadata.
	 * @param smap
	 *            The structure map of the result.
	 * @param isAscending
	 *            When true the result is sorted in ascending order.
	 * @return This builder instance.
	 * @throws Exception
	 *             Thrown if there is no result set or sorting fails.
	 */
	public ResultSetBuilder applyOrdering(SortKey aSpecifier,
			FunctionMetadata fmd, StructureMap smap, boolean isAscending)
			throws Exception {

		if (resultSet == null)
			throw ErrorFactory.create(
					"Internal Error. ", "Result set is not ready.", new Object[0]);

		SortedResultSet RS =
				new SortedResultSet(session, smap, resultSet);

		RS.setSortKey(aSpecifier);
		// This variant supplies function metadata in place of a column mapping.
		RS.setFunctions(fmd);
		RS.setAscending(isAscending);
		RS.execute();

		resultSet = RS;

		return (this);
	}

	/**
	 * Replaces the current result set with a loaded cached result set.
	 * 
	 * @return This builder instance.
	 * @throws Exception
	 *             Thrown on failure.
	 */
	public ResultSetBuilder materialize()
			throws Exception {

		// Unlike the wrapping steps, the cached variants are built from the session alone and do
		// not receive the current result set. materialize passes a fixed range, and applyLimit
		// passes the caller's range.
		CachedResultSet filtered =
				new CachedResultSet(session, -2);

		filtered.load();

		resultSet = filtered;

		return (this);
	}

	/**
	 * Replaces the current result set with a loaded cached result set of the
	 * given range.
	 * 
	 * @param theRange
	 *            The range.
	 * @return This builder instance.
	 * @throws Exception
	 *             Thrown on failure.
	 */
	public ResultSetBuilder applyLimit(int theRange)
			throws Exception {

		CachedResultSet filtered =
				new CachedResultSet(session, theRange);

		filtered.load();

		resultSet = filtered;

		return (this);
	}

	/**
	 * Replaces the current result set with a cached result set of the given
	 * columns and rows.
	 * 
	 * @param columns
	 *            The columns.
	 * @param filters
	 *            The rows.
	 * @return This builder instance.
	 * @throws Exception
	 *             Thrown on failure.
	 */
	public ResultSetBuilder applyFilter(ColumnInfo[] columns,
			Vector<Vector> filters)
			throws Exception {

		CachedResultSet filtered =
				new CachedResultSet(session, columns, filters);

		filtered.load();

		resultSet = filtered;

		return (this);
	}

	/**
	 * Replaces the current result set with a cached result set of the given
	 * columns and a single row.
	 * 
	 * @param columns
	 *            The columns.
	 * @param alternatingMatrix
	 *            The row.
	 * @return This builder instance.
	 * @throws Exception
	 *             Thrown on failure.
	 */
	public ResultSetBuilder applySingleFilter(ColumnInfo[] columns,
			Vector alternatingMatrix)
			throws Exception {

		Vector matrix =
				new Vector();

		// The single row is wrapped as a one-row matrix so it can use the same constructor as
		// applyFilter.
		matrix.add(alternatingMatrix);

		CachedResultSet filtered =
				new CachedResultSet(session, columns, matrix);

		filtered.load();

		resultSet = filtered;

		return (this);
	}

	/**
	 * Builds a joined result set.
	 * 
	 * @param metadata
	 *            The table metadata.
	 * @param uniqueIdentifier
	 *            The joined table.
	 * @param joinOuterTypes
	 *            The rows to join.
	 * @param joinInnerTypes
	 *            The table reference.
	 * @return The joined result set.
	 * @throws Exception
	 *             Thrown on failure.
	 */
	public ResultIterator queryJoin(TableMetadata metadata,
			TableInfo uniqueIdentifier, List<JsonObject> joinOuterTypes,
			TableReference joinInnerTypes)
			throws Exception {

		// Builds a new result set and returns it. The builder's own current result set is left
		// unchanged.
		StructureMap localOutputMap =
				metadata
						.getStructureMap();

		StructureMap queryOutputMap =
				ColumnMapping.createOutputMap(uniqueIdentifier
						.getName(), joinInnerTypes, false, localOutputMap);

		JoinedResultSet RS =
				new JoinedResultSet(session, queryOutputMap, joinOuterTypes);

		JoinFilter J =
				new JoinFilter(queryOutputMap.getName(),
						uniqueIdentifier.getName());

		RS.setFilter(J);

		// No table map is passed here, unlike queryIndexed.
		RS.setTables((Hashtable) null);

		return (RS);
	}

	/**
	 * Builds a result set over the given rows of a single table.
	 * 
	 * @param aTable
	 *            The table.
	 * @param mappedPoints
	 *            The rows.
	 * @param fireyExpression
	 *            The table reference whose alias keys the table.
	 * @return The result set.
	 * @throws Exception
	 *             Thrown on failure.
	 */
	public ResultIterator queryIndexed(
			TableInfo aTable, List<JsonObject> mappedPoints,
			TableReference fireyExpression)
			throws Exception {

		Hashtable tableRef =
				new Hashtable();

		// The alias is stored lowercased, so lookups in this table must lowercase it too. The
		// structure map below receives the alias as given.
		tableRef.put(fireyExpression
				.getAlias().toLowerCase(), aTable);

		// Create a structure map:
		//
		RowStructure tmp =
				ColumnMapping.createTableMap(aTable,
						fireyExpression.getAlias(), false)
						.getStructure();

		// The filter and the result set share the same table map.
		TableFilter jops =
				new TableFilter(session, tmp, tableRef, false);

		JoinedResultSet RS =
				new JoinedResultSet(session, tmp, mappedPoints);

		RS.setFilter(jops);
		RS.setTables(tableRef);

		return (RS);
	}

	/**
	 * @return This builder's current result set.
	 */
	public ResultIterator getResultSet() {

		return (resultSet);
	}
}
