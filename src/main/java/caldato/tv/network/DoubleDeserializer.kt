package caldato.tv.network

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

// Reads doubles sent as strings; an empty or missing value becomes 0.0
internal object DoubleDeserializer: JsonDeserializer<Double> {

    override fun deserialize(element: JsonElement, type: Type?, context: JsonDeserializationContext?): Double {
        return element.asString?.let { if (it.isNotEmpty()) it.toDouble() else .0 } ?: .0
    }
}
