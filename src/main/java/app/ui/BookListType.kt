package app.ui

import com.google.gson.reflect.TypeToken
import de.lordenor.buchfreund.model.Book
import java.util.ArrayList

/**
 * Used when deserializing a Gson list
 */
class BookListType : TypeToken<ArrayList<Book>>()
