// Stand-in for the Mapbox Maps SDK style class Expression and its ExpressionBuilder: the expressions the app writes
// (get, feature-state, literal, ==, !=, all, any, match, color), kept as a tree that the stand-in map evaluates
// against a feature's properties and state.
package com.mapbox.maps.extension.style.expressions.generated

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.mapbox.geojson.Feature

class Expression(val operator: String, val arguments: List<Any?>) {

    class ExpressionBuilder(private val operator: String) {
        private val arguments = mutableListOf<Any?>()

        fun literal(value: String) { arguments.add(Expression("literal", listOf(value))) }
        fun color(color: Int) { arguments.add(Expression("color", listOf(color))) }
        fun get(block: ExpressionBuilder.() -> Unit) { arguments.add(build("get", block)) }
        fun featureState(block: ExpressionBuilder.() -> Unit) { arguments.add(build("feature-state", block)) }
        fun eq(block: ExpressionBuilder.() -> Unit) { arguments.add(build("==", block)) }
        fun neq(block: ExpressionBuilder.() -> Unit) { arguments.add(build("!=", block)) }
        fun all(block: ExpressionBuilder.() -> Unit) { arguments.add(build("all", block)) }
        fun any(block: ExpressionBuilder.() -> Unit) { arguments.add(build("any", block)) }
        fun match(block: ExpressionBuilder.() -> Unit) { arguments.add(build("match", block)) }

        fun build() = Expression(operator, arguments.toList())

        companion object {
            fun build(operator: String, block: ExpressionBuilder.() -> Unit) = ExpressionBuilder(operator).apply(block).build()
        }
    }

    /** The value of this expression for a feature whose feature state is [state]. */
    fun evaluate(feature: Feature, state: Map<String, Any?>): Any? {
        fun arg(i: Int) = (arguments[i] as? Expression)?.evaluate(feature, state) ?: arguments[i]
        return when (operator) {
            "literal", "color" -> arguments[0]
            "get" -> plain(feature.getProperty(arg(0).toString()))
            "feature-state" -> state[arg(0).toString()]
            "==" -> same(arg(0), arg(1))
            "!=" -> !same(arg(0), arg(1))
            "all" -> arguments.indices.all { arg(it) == true }
            "any" -> arguments.indices.any { arg(it) == true }
            "match" -> {
                val input = arg(0)
                var i = 1
                while (i + 1 < arguments.size) {
                    if (same(input, arg(i))) return arg(i + 1)
                    i += 2
                }
                if (i < arguments.size) arg(i) else null
            }
            else -> null
        }
    }

    override fun toString() = "[\"$operator\"${arguments.joinToString("") { ", $it" }}]"

    private companion object {
        fun plain(element: JsonElement?): Any? = when {
            element == null || element.isJsonNull -> null
            element is JsonPrimitive && element.isBoolean -> element.asBoolean
            element is JsonPrimitive && element.isNumber -> element.asDouble
            element is JsonPrimitive -> element.asString
            else -> element.toString()
        }

        /**
         * Values of different types count as equal here when their text matches, such as the
         * number 2.0 and the string "2.0", whereas the style spec's == treats values of different
         * runtime types as unequal.
         */
        fun same(a: Any?, b: Any?) =
            if (a is Number && b is Number) a.toDouble() == b.toDouble() else a?.toString() == b?.toString()
    }
}
