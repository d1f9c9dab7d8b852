// The server protocol of the data layer: HiveServer2's TCLIService (Apache Hive) with the
// Databricks/Spark extensions (0x5xx field ids). Only the structs, fields and calls the data
// layer uses are declared; field ids, types and enum values are the protocol's. Field and struct
// names are the data layer's (they do not travel on the wire).
//
// Generated at build time (pom.xml) with `thrift --gen java:fullcamel,...`: the functions keep
// their wire names (OpenSession, ...) and the Java client methods come out lower camel case
// (openSession, ...), as the data layer calls them.

namespace java ElnoBex

enum ProtocolVersion {
  HIVE_CLI_SERVICE_PROTOCOL_V1 = 0
  HIVE_CLI_SERVICE_PROTOCOL_V2 = 1
  HIVE_CLI_SERVICE_PROTOCOL_V3 = 2
  HIVE_CLI_SERVICE_PROTOCOL_V4 = 3
  HIVE_CLI_SERVICE_PROTOCOL_V5 = 4
  HIVE_CLI_SERVICE_PROTOCOL_V6 = 5
  HIVE_CLI_SERVICE_PROTOCOL_V7 = 6
  HIVE_CLI_SERVICE_PROTOCOL_V8 = 7
  HIVE_CLI_SERVICE_PROTOCOL_V9 = 8
  HIVE_CLI_SERVICE_PROTOCOL_V10 = 9
  SPARK_CLI_SERVICE_PROTOCOL_V1 = 0xA501
  SPARK_CLI_SERVICE_PROTOCOL_V2 = 0xA502
  SPARK_CLI_SERVICE_PROTOCOL_V3 = 0xA503
  SPARK_CLI_SERVICE_PROTOCOL_V4 = 0xA504
  SPARK_CLI_SERVICE_PROTOCOL_V5 = 0xA505
  SPARK_CLI_SERVICE_PROTOCOL_V6 = 0xA506
}

enum TypeId {
  BOOLEAN_TYPE = 0
  TINYINT_TYPE = 1
  SMALLINT_TYPE = 2
  INT_TYPE = 3
  BIGINT_TYPE = 4
  FLOAT_TYPE = 5
  DOUBLE_TYPE = 6
  STRING_TYPE = 7
  TIMESTAMP_TYPE = 8
  BINARY_TYPE = 9
  ARRAY_TYPE = 10
  MAP_TYPE = 11
  STRUCT_TYPE = 12
  UNION_TYPE = 13
  USER_DEFINED_TYPE = 14
  DECIMAL_TYPE = 15
  NULL_TYPE = 16
  DATE_TYPE = 17
  VARCHAR_TYPE = 18
  CHAR_TYPE = 19
  INTERVAL_YEAR_MONTH_TYPE = 20
  INTERVAL_DAY_TIME_TYPE = 21
}

// Qualifier keys: "characterMaximumLength", "precision", "scale".
union TypeQualifierValue {
  1: i32 i32Value
  2: string stringValue
}

struct TypeQualifiers {
  1: required map<string, TypeQualifierValue> qualifiers
}

struct PrimitiveTypeEntry {
  1: required TypeId type
  2: optional TypeQualifiers typeQualifiers
}

// Spark servers describe every column, complex types too, with a primitive entry of its TypeId;
// the other arms of the union (array, map, struct entries) are not read.
union TypeEntry {
  1: PrimitiveTypeEntry primitiveEntry
}

struct TypeDesc {
  1: required list<TypeEntry> types
}

struct ColumnDesc {
  1: required string columnName
  2: required TypeDesc typeDesc
  3: required i32 position
  4: optional string comment
}

struct TableSchema {
  1: required list<ColumnDesc> columns
}

// Row-based values (protocol before V6).
struct BoolValue { 1: optional bool value }
struct ByteValue { 1: optional i8 value }
struct I16Value { 1: optional i16 value }
struct I32Value { 1: optional i32 value }
struct I64Value { 1: optional i64 value }
struct DoubleValue { 1: optional double value }
// Also the element of OpenSessionResponse.infoValues: the same bytes as the string arm of InfoValue.
struct StringValue { 1: optional string value }

union ColumnValue {
  1: BoolValue boolVal
  2: ByteValue byteVal
  3: I16Value i16Val
  4: I32Value i32Val
  5: I64Value i64Val
  6: DoubleValue doubleVal
  7: StringValue stringVal
}

struct Row {
  1: required list<ColumnValue> colVals
}

// Column-based values (V6 and later); bit i of nulls (LSB first) marks row i as NULL.
struct BoolColumn { 1: required list<bool> values, 2: required binary nulls }
struct ByteColumn { 1: required list<i8> values, 2: required binary nulls }
struct I16Column { 1: required list<i16> values, 2: required binary nulls }
struct I32Column { 1: required list<i32> values, 2: required binary nulls }
struct I64Column { 1: required list<i64> values, 2: required binary nulls }
struct DoubleColumn { 1: required list<double> values, 2: required binary nulls }
struct StringColumn { 1: required list<string> values, 2: required binary nulls }
struct BinaryColumn { 1: required list<binary> values, 2: required binary nulls }

union Column {
  1: BoolColumn boolVal
  2: ByteColumn byteVal
  3: I16Column i16Val
  4: I32Column i32Val
  5: I64Column i64Val
  6: DoubleColumn doubleVal
  7: StringColumn stringVal
  8: BinaryColumn binaryVal
}

enum RowSetType {
  ARROW_BASED_SET = 0
  COLUMN_BASED_SET = 1
  ROW_BASED_SET = 2
  URL_BASED_SET = 3
}

struct ArrowBatch {
  1: required binary batch
  2: required i64 rowCount
}

struct ResultLink {
  1: required string fileLink
  2: required i64 expiryTime
  3: required i64 startRowOffset
  4: required i64 rowCount
  5: required i64 bytesNum
  6: optional map<string, string> httpHeaders
}

struct RowSet {
  1: required i64 startRowOffset
  2: required list<Row> rows
  3: optional list<Column> columns
  0x501: optional list<ArrowBatch> arrowBatches
  0x502: optional list<ResultLink> resultLinks
}

enum StatusCode {
  SUCCESS_STATUS = 0
  SUCCESS_WITH_INFO_STATUS = 1
  STILL_EXECUTING_STATUS = 2
  ERROR_STATUS = 3
  INVALID_HANDLE_STATUS = 4
}

struct ServiceStatus {
  1: required StatusCode statusCode
  2: optional list<string> infoMessages
  3: optional string sqlState
  4: optional i32 errorCode
  5: optional string errorMessage
}

enum OperationState {
  INITIALIZED_STATE = 0
  RUNNING_STATE = 1
  FINISHED_STATE = 2
  CANCELED_STATE = 3
  CLOSED_STATE = 4
  ERROR_STATE = 5
  UKNOWN_STATE = 6
  PENDING_STATE = 7
}

struct SessionConfig {
  1: optional string catalogName
  2: optional string schemaName
}

struct HandleIdentifier {
  1: required binary guid
  2: required binary secret
}

struct SessionHandle {
  1: required HandleIdentifier sessionId
}

enum OperationType {
  EXECUTE_STATEMENT = 0
  GET_TYPE_INFO = 1
  GET_CATALOGS = 2
  GET_SCHEMAS = 3
  GET_TABLES = 4
  GET_TABLE_TYPES = 5
  GET_COLUMNS = 6
  GET_FUNCTIONS = 7
  UNKNOWN = 8
}

struct OperationHandle {
  1: required HandleIdentifier operationId
  2: required OperationType operationType
  3: required bool hasResultSet
  4: optional double modifiedRowCount
}

enum InfoType {
  CLI_DBMS_NAME = 17
  CLI_DBMS_VER = 18
}

union InfoValue {
  1: string stringValue
}

struct OpenSessionRequest {
  1: required ProtocolVersion clientProtocol
  4: optional map<string, string> configuration
  0x501: optional list<InfoType> infoKeys
  0x502: optional i64 clientProtocolValue
  0x504: optional SessionConfig initialNamespace
  0x505: optional bool multipleCatalogs
}

struct OpenSessionResponse {
  1: required ServiceStatus status
  3: optional SessionHandle sessionHandle
  4: optional map<string, string> configuration
  0x501: optional list<StringValue> infoValues
  0x504: optional SessionConfig initialNamespace
  0x505: optional bool canUseMultipleCatalogs
}

struct CloseSessionRequest {
  1: required SessionHandle sessionHandle
}

struct CloseSessionResponse {
  1: required ServiceStatus status
}

struct GetInfoRequest {
  1: required SessionHandle sessionHandle
  2: required InfoType infoType
}

struct GetInfoResponse {
  1: required ServiceStatus status
  2: required InfoValue infoValue
}

struct ExecuteStatementRequest {
  1: required SessionHandle sessionHandle
  2: required string statement
  4: optional bool runAsync = false
  0x502: optional bool arrowResults
  0x503: optional bool downloadResults
  0x504: optional bool compressedResults
}

struct ExecuteStatementResponse {
  1: required ServiceStatus status
  2: optional OperationHandle operationHandle
}

struct GetSchemasRequest {
  1: required SessionHandle sessionHandle
  2: optional string catalogName
  3: optional string schemaName
}

struct GetSchemasResponse {
  1: required ServiceStatus status
  2: optional OperationHandle operationHandle
}

struct GetTablesRequest {
  1: required SessionHandle sessionHandle
  2: optional string catalogName
  3: optional string schemaName
  4: optional string tableName
  5: optional list<string> tableTypes
}

struct GetTablesResponse {
  1: required ServiceStatus status
  2: optional OperationHandle operationHandle
}

struct GetColumnsRequest {
  1: required SessionHandle sessionHandle
  2: optional string catalogName
  3: optional string schemaName
  4: optional string tableName
  5: optional string columnName
}

struct GetColumnsResponse {
  1: required ServiceStatus status
  2: optional OperationHandle operationHandle
}

struct GetPrimaryKeysRequest {
  1: required SessionHandle sessionHandle
  2: optional string catalogName
  3: optional string schemaName
  4: optional string tableName
}

struct GetPrimaryKeysResponse {
  1: required ServiceStatus status
  2: optional OperationHandle operationHandle
}

struct GetCrossReferenceRequest {
  1: required SessionHandle sessionHandle
  2: optional string parentCatalogName
  3: optional string parentSchemaName
  4: optional string parentTableName
  5: optional string foreignCatalogName
  6: optional string foreignSchemaName
  7: optional string foreignTableName
}

struct GetCrossReferenceResponse {
  1: required ServiceStatus status
  2: optional OperationHandle operationHandle
}

struct GetOperationStatusRequest {
  1: required OperationHandle operationHandle
}

struct GetOperationStatusResponse {
  1: required ServiceStatus status
  2: optional OperationState operationState
  5: optional string errorMessage
  0x503: optional string errorDetails
}

struct CancelOperationRequest {
  1: required OperationHandle operationHandle
}

struct CancelOperationResponse {
  1: required ServiceStatus status
}

struct CloseOperationRequest {
  1: required OperationHandle operationHandle
}

struct CloseOperationResponse {
  1: required ServiceStatus status
}

struct ResultSetMetadataRequest {
  1: required OperationHandle operationHandle
}

struct ResultSetMetadataResponse {
  1: required ServiceStatus status
  2: optional TableSchema schema
  0x501: optional RowSetType resultFormat
  0x502: optional bool lz4Compressed
  0x503: optional binary arrowSchema
}

enum FetchOrientation {
  FETCH_NEXT = 0
  FETCH_PRIOR = 1
  FETCH_RELATIVE = 2
  FETCH_ABSOLUTE = 3
  FETCH_FIRST = 4
  FETCH_LAST = 5
}

struct FetchResultsRequest {
  1: required OperationHandle operationHandle
  2: required FetchOrientation orientation = FetchOrientation.FETCH_NEXT
  3: required i64 maxRows
}

struct FetchResultsResponse {
  1: required ServiceStatus status
  2: optional bool hasMoreRows
  3: optional RowSet results
}

service CliService {
  OpenSessionResponse OpenSession(1: OpenSessionRequest req)
  CloseSessionResponse CloseSession(1: CloseSessionRequest req)
  GetInfoResponse GetInfo(1: GetInfoRequest req)
  ExecuteStatementResponse ExecuteStatement(1: ExecuteStatementRequest req)
  GetSchemasResponse GetSchemas(1: GetSchemasRequest req)
  GetTablesResponse GetTables(1: GetTablesRequest req)
  GetColumnsResponse GetColumns(1: GetColumnsRequest req)
  GetPrimaryKeysResponse GetPrimaryKeys(1: GetPrimaryKeysRequest req)
  GetCrossReferenceResponse GetCrossReference(1: GetCrossReferenceRequest req)
  GetOperationStatusResponse GetOperationStatus(1: GetOperationStatusRequest req)
  CancelOperationResponse CancelOperation(1: CancelOperationRequest req)
  CloseOperationResponse CloseOperation(1: CloseOperationRequest req)
  ResultSetMetadataResponse GetResultSetMetadata(1: ResultSetMetadataRequest req)
  FetchResultsResponse FetchResults(1: FetchResultsRequest req)
}
