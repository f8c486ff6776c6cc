/*
 * Wraps every adapter Gson builds, so that each parsed object implementing PostProcessor can
 * finish itself before the caller receives it; writing is passed through unchanged.
 */
package de.lordenor.buchfreund

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * Gson factory that runs a model's hook right after it was parsed: a [PostProcessor] gets its
 * [PostProcessor.postProcess].
 */
class PostProcessingEnabler : TypeAdapterFactory {

    interface PostProcessor {
        fun postProcess()
    }

    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T> {
        // Asking for the delegate skips this factory, so the wrapper does not wrap itself
        // endlessly.
        val delegate = gson.getDelegateAdapter(this, type)
        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T) = delegate.write(out, value)

            override fun read(reader: JsonReader): T {
                val value = delegate.read(reader)
                if (value is PostProcessor) value.postProcess()
                return value
            }
        }
    }
}
