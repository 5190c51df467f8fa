/*
 * Creates a view from a fully qualified class name by reflection, returning null when a reflective
 * lookup or the constructor call fails.
 */
package app.net.intercept

import android.content.Context
import android.util.AttributeSet
import android.view.View
import layout.inflate.FallbackViewCreator
import java.lang.reflect.InvocationTargetException

private val CONTEXT_CONSTRUCTOR_SIGNATURE = arrayOf<Class<*>>(Context::class.java)
private val CONTEXT_ATTRS_CONSTRUCTOR_SIGNATURE = arrayOf<Class<*>>(Context::class.java, AttributeSet::class.java)

class ReflectiveViewFactory : FallbackViewCreator {

    override fun onCreateView(view: View?, name: String, context: Context, attrs: AttributeSet?): View? {
        try {
            // asSubclass throws ClassCastException for a class that is not a View, and the catch
            // below rethrows it.
            val viewClass = Class.forName(name).asSubclass(View::class.java)
            // prefer the (Context, AttributeSet) constructor, fall back to (Context)
            val (constructor, os) = try {
                // getConstructor finds public constructors only; if the two-argument one is
                // missing, a NoSuchMethodException from the Context-only lookup goes to the catch
                // below.
                viewClass.getConstructor(*CONTEXT_ATTRS_CONSTRUCTOR_SIGNATURE)!! to
                        arrayOf<Any?>(context, attrs)
            } catch (e: NoSuchMethodException) {
                viewClass.getConstructor(*CONTEXT_CONSTRUCTOR_SIGNATURE)!! to
                        arrayOf<Any>(context)
            }

            constructor.isAccessible = true
            return constructor.newInstance(*os) as View
        } catch (ex: Exception) {
            // Reflective failures are printed and end in null, including a constructor that
            // throws, which arrives wrapped in InvocationTargetException; any other exception
            // propagates.
            when (ex) {
                is ClassNotFoundException ->
                    ex.printStackTrace()
                is NoSuchMethodException ->
                    ex.printStackTrace()
                is IllegalAccessException ->
                    ex.printStackTrace()
                is InstantiationException ->
                    ex.printStackTrace()
                is InvocationTargetException ->
                    ex.printStackTrace()
                else ->
                    throw ex
            }
        }
        return null
    }

}
