// Stand-in for the Mapbox Maps SDK (its renderer is native): a style expression, an operator with its
// arguments, that can be worked out against a feature (get, literal, eq, format) as the renderer would.
package com.mapbox.mapboxsdk.style.expressions;

import androidx.annotation.NonNull;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mapbox.geojson.Feature;
import java.util.Objects;

public class Expression {
    private final String operator;
    private final Object[] arguments;

    Expression(String operator, Object... arguments) {
        this.operator = operator;
        this.arguments = arguments;
    }

    public static Expression get(@NonNull String key) { return new Expression("get", key); }

    public static Expression literal(@NonNull Object value) { return new Expression("literal", value); }

    public static Expression eq(@NonNull Expression left, @NonNull Expression right) { return new Expression("==", left, right); }

    public static Expression format(@NonNull FormatEntry... entries) { return new Expression("format", (Object[]) entries); }

    public static FormatEntry formatEntry(@NonNull Expression text, FormatOption... options) { return new FormatEntry(text, options); }

    /** The value for a feature: a property (get), a constant, a comparison, or the joined text (format). */
    public Object evaluate(Feature feature) {
        // Beyond get, literal and ==, any operator takes the format branch, while the renderer
        // evaluates many more.
        switch (operator) {
            case "get": {
                JsonElement e = feature.getProperty((String) arguments[0]);
                // Non-primitive properties give null here, though the renderer's get also returns
                // objects and arrays.
                if (e == null || !e.isJsonPrimitive()) return null;
                JsonPrimitive p = e.getAsJsonPrimitive();
                return p.isBoolean() ? (Object) p.getAsBoolean() : p.isNumber() ? (Object) p.getAsDouble() : p.getAsString();
            }
            case "literal":
                return arguments[0] instanceof Number ? (Object) ((Number) arguments[0]).doubleValue() : arguments[0];
            case "==":
                return Objects.equals(((Expression) arguments[0]).evaluate(feature), ((Expression) arguments[1]).evaluate(feature));
            default: {
                StringBuilder text = new StringBuilder();
                for (Object entry : arguments) {
                    // Format options such as text colour are ignored here, and the result is a
                    // plain String.
                    Object v = ((FormatEntry) entry).text.evaluate(feature);
                    if (v != null) text.append(v instanceof Double && (Double) v % 1 == 0 ? String.valueOf(((Double) v).longValue()) : v);
                }
                return text.toString();
            }
        }
    }

    public static class FormatEntry {
        public final Expression text;
        public final FormatOption[] options;

        FormatEntry(Expression text, FormatOption[] options) {
            this.text = text;
            this.options = options;
        }
    }

    public static class FormatOption {
        public final String type;
        public final Object value;

        FormatOption(String type, Object value) {
            this.type = type;
            this.value = value;
        }

        public static FormatOption formatTextColor(int color) { return new FormatOption("text-color", color); }
    }
}
