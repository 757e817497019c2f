// Stand-in for the host platform's formula engine (kd.bos.formula.platform.engine); arithmetic by commons-jexl3.
package kd.bos.formula.platform.engine;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.MapContext;

/**
 * Each dotted path var.field.field in a formula is read from the variables, stepping into a row
 * collection's first row; the arithmetic left is evaluated by commons-jexl3, with the registered
 * function set's public methods as functions.
 */
public class FormulaEngine {

    private static final Pattern PATH = Pattern.compile("([A-Za-z_]\\w*)((\\.[A-Za-z_]\\w*)+)");

    private static Object functions;

    public static void registerFunctions(Object functionSet) {
        functions = functionSet;
    }

    public static Object runFormula(String formula, Map<String, Object> varValues) {
        try {
            MapContext context = new MapContext();
            StringBuffer expression = new StringBuffer();
            Matcher path = PATH.matcher(formula);
            while (path.find()) {
                Object var = varValues.get(path.group(1));
                if (var instanceof DynamicObject) {
                    List<Object> found = DataStore.values((DynamicObject) var, null, null, path.group(2).substring(1));
                    String name = "path" + path.start();
                    context.set(name, found.isEmpty() ? null : found.get(0));
                    path.appendReplacement(expression, name);
                }
            }
            path.appendTail(expression);
            return new JexlBuilder().strict(true).namespaces(Collections.singletonMap(null, functions)).create()
                    .createExpression(expression.toString()).evaluate(context);
        } catch (RuntimeException e) {
            throw new RunFormulaException("formula " + formula + " failed: " + e.getMessage(), e);
        }
    }
}
