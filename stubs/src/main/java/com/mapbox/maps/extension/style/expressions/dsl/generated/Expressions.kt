// Stand-in for the Mapbox Maps SDK expression DSL functions all, any, eq, get and match.
package com.mapbox.maps.extension.style.expressions.dsl.generated

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

fun all(block: ExpressionBuilder.() -> Unit): Expression = ExpressionBuilder.build("all", block)

fun any(block: ExpressionBuilder.() -> Unit): Expression = ExpressionBuilder.build("any", block)

fun eq(block: ExpressionBuilder.() -> Unit): Expression = ExpressionBuilder.build("==", block)

fun match(block: ExpressionBuilder.() -> Unit): Expression = ExpressionBuilder.build("match", block)

fun get(block: ExpressionBuilder.() -> Unit): Expression = ExpressionBuilder.build("get", block)

fun get(key: String): Expression = Expression("get", listOf(Expression("literal", listOf(key))))
