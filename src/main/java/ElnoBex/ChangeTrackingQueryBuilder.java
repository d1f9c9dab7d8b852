/*
 * Builds a SQL Server change-tracking query for one table. It returns each row changed since the
 * context's last synced version, with its change version, a deleted flag and current column values
 * joined back from the source table.
 */
package ElnoBex;

class ChangeTrackingQueryBuilder extends SyncQueryBuilder
{
	public ChangeTrackingQueryBuilder(SyncConnection connection)
	{
		super(connection);
	}

	@Override
	protected String buildChangesQuery(TableContext ctx, ColumnInfo[] columns)
	{
		StringBuilder join = new StringBuilder();
		StringBuilder query = new StringBuilder();
		query.append("SELECT [B].[SYS_CHANGE_VERSION] AS ").append("version").append(", ");
		query.append("CAST ((CASE [B].[SYS_CHANGE_OPERATION] WHEN 'D' THEN 1 ELSE 0 END) AS BIT) AS ").append("_cdatasync_deleted").append(", ");

		// Key columns come from the change table and form the join condition; all others come from the source table.
		for (int i = 0; i < columns.length; i++)
		{
			if (columns[i].isKey())
			{
				query.append("[B].[").append(columns[i].getName()).append("], ");

				if (join.length() > 0)
				{
					join.append(" AND ");
				}
				join.append("[A].[").append(columns[i].getName());
				join.append("] = [B].[").append(columns[i].getName()).append("]");
			}
			else
			{
				query.append("[A].[").append(columns[i].getName()).append("], ");
			}
		}
		// Drops the trailing ", " left by the last column. For example, key Id and non-key Name
		// end the list as "[B].[Id], [A].[Name]".
		query.setLength(query.length() - 2);
		query.append(" FROM CHANGETABLE(CHANGES ");
		query.append(ctx.tableName).append(", ").append(ctx.lastSyncVersion).append(") AS [B]");
		// A left outer join keeps rows already deleted from the source, and for them every non-key
		// column comes back null.
		query.append(" LEFT OUTER JOIN ").append(ctx.tableName).append(" AS [A]");
		query.append(" ON ").append(join);
		return query.toString();
	}
}
