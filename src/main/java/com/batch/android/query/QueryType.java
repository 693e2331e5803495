package com.batch.android.query;

/**
 * Type of a query, and of its response
 */
public enum QueryType
{
    START,
    CODE,
    CONDITIONAL,
    CONDITIONAL_CODE,
    VALIDATION,
    RESTORE
}
