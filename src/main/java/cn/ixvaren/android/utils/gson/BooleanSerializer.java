/*
 * Gson deserializer for booleans sent as numbers or as JSON booleans, returning false rather than
 * failing on other input.
 */
package cn.ixvaren.android.utils.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class BooleanSerializer implements JsonDeserializer<Boolean> {

    @Override
    public Boolean deserialize(JsonElement json, Type type, JsonDeserializationContext context)
            throws JsonParseException {
        Boolean result = false;
        try {
            // Numeric strings parse too; 1.9 truncates to 1 and yields true, while 0 or 2 yield
            // false.
            int value = json.getAsInt();
            if (value == 1) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e1) {
            try {
                // Strings other than "true" in any letter case give false here.
                result = json.getAsBoolean();
            } catch (Exception e2) {
                // neither a number nor a boolean: stays false
            }
        }
        return result;
    }
}
