// Stand-in for the commercial JIDE filter class com.jidesoft.filter.FilterFactoryManager (not served): keeps the
// filter factories registered for each data type and registers the in-tree default factories
// (FilterFactoryManager$N) for strings, numbers, dates and other comparable or plain values.
package com.jidesoft.filter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FilterFactoryManager {
    private static FilterFactoryManager defaultInstance;

    private final Map<Class<?>, List<FilterFactory>> factories = new HashMap<Class<?>, List<FilterFactory>>();

    public static synchronized FilterFactoryManager getDefaultInstance() {
        if (defaultInstance == null) {
            defaultInstance = new FilterFactoryManager();
            defaultInstance.registerDefaultFilterFactories();
        }
        return defaultInstance;
    }

    public void registerFilterFactory(Class<?> type, FilterFactory factory) {
        List<FilterFactory> list = factories.get(type);
        if (list == null) {
            list = new ArrayList<FilterFactory>();
            factories.put(type, list);
        }
        list.add(factory);
    }

    public void unregisterFilterFactory(Class<?> type, FilterFactory factory) {
        List<FilterFactory> list = factories.get(type);
        if (list != null) {
            list.remove(factory);
        }
    }

    public void clear() {
        factories.clear();
    }

    /**
     * The factories for a type: its own first, then those of its superclasses and interfaces, a name
     * already found hiding later ones.
     */
    public List<FilterFactory> getFilterFactories(Class<?> type) {
        List<FilterFactory> result = new ArrayList<FilterFactory>();
        Set<String> names = new LinkedHashSet<String>();
        for (Class<?> c : lineage(type)) {
            List<FilterFactory> list = factories.get(c);
            if (list == null) {
                continue;
            }
            for (FilterFactory factory : list) {
                if (names.add(factory.getName())) {
                    result.add(factory);
                }
            }
        }
        return result;
    }

    /** The factory with the given name for a type, or null. */
    public FilterFactory getFilterFactory(Class<?> type, String name) {
        for (FilterFactory factory : getFilterFactories(type)) {
            if (factory.getName().equals(name)) {
                return factory;
            }
        }
        return null;
    }

    private static List<Class<?>> lineage(Class<?> type) {
        List<Class<?>> order = new ArrayList<Class<?>>();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            order.add(c);
        }
        for (int i = 0; i < order.size(); i++) {
            for (Class<?> interfaceType : order.get(i).getInterfaces()) {
                if (!order.contains(interfaceType)) {
                    order.add(interfaceType);
                }
            }
        }
        if (!order.contains(Object.class)) {
            order.add(Object.class);
        }
        order.remove(Object.class);
        order.add(Object.class);
        return order;
    }

    public void registerDefaultFilterFactories() {
        registerObjectFactories(Object.class, "Object");
        registerStringFactories(String.class, "String");
        registerNumberFactories(Number.class, "Number");
        registerComparableFactories(Comparable.class, "Comparable");
        registerDateFactories(Date.class, "Date");
        registerDateFactories(Calendar.class, "Date");
    }

    private void registerObjectFactories(Class<?> type, String key) {
        registerFilterFactory(type, new FilterFactoryManager$47(this, type, key));
        registerFilterFactory(type, new FilterFactoryManager$48(this, type, key));
        registerFilterFactory(type, new FilterFactoryManager$4(this, key));
        registerFilterFactory(type, new FilterFactoryManager$5(this, key));
        registerFilterFactory(type, new FilterFactoryManager$43(this, key));
    }

    private void registerStringFactories(Class<?> type, String key) {
        registerFilterFactory(type, new FilterFactoryManager$73(this, type, key));
        registerFilterFactory(type, new FilterFactoryManager$46(this, type, key));
        registerFilterFactory(type, new FilterFactoryManager$47(this, type, key));
        registerFilterFactory(type, new FilterFactoryManager$3(this, type, key));
        registerFilterFactory(type, new FilterFactoryManager$4(this, key));
        registerFilterFactory(type, new FilterFactoryManager$5(this, key));
        registerFilterFactory(type, new FilterFactoryManager$6(this, type, key));
        registerFilterFactory(type, new FilterFactoryManager$7(this, type, key));
        registerFilterFactory(type, new FilterFactoryManager$8(this, type, key));
        registerFilterFactory(type, new FilterFactoryManager$9(this, type, key));
        registerFilterFactory(type, new FilterFactoryManager$58(this, key));
    }

    private void registerNumberFactories(Class<?> type, String key) {
        registerFilterFactory(type, new FilterFactoryManager$59(this, type, key));
        registerFilterFactory(type, new FilterFactoryManager$60(this, type, key));
        registerFilterFactory(type, new FilterFactoryManager$61(this, type, key));
        registerFilterFactory(type, new FilterFactoryManager$62(this, type, key));
        registerFilterFactory(type, new FilterFactoryManager$63(this, key));
        registerFilterFactory(type, new FilterFactoryManager$64(this, key));
        registerFilterFactory(type, new FilterFactoryManager$65(this, type, key));
        registerFilterFactory(type, new FilterFactoryManager$66(this, key));
        registerFilterFactory(type, new FilterFactoryManager$67(this, type, key));
        registerFilterFactory(type, new FilterFactoryManager$68(this, type, key));
        registerFilterFactory(type, new FilterFactoryManager$69(this, type, key));
        registerFilterFactory(type, new FilterFactoryManager$70(this, type, key));
        registerFilterFactory(type, new FilterFactoryManager$71(this, type, key));
        registerFilterFactory(type, new FilterFactoryManager$72(this, key));
    }

    private void registerComparableFactories(Class<?> type, String key) {
        registerFilterFactory(type, new FilterFactoryManager$45(this, type, key));
        registerFilterFactory(type, new FilterFactoryManager$46(this, type, key));
        registerFilterFactory(type, new FilterFactoryManager$33(this, type, key));
        registerFilterFactory(type, new FilterFactoryManager$44(this, type, key));
        registerFilterFactory(type, new FilterFactoryManager$55(this, key));
        registerFilterFactory(type, new FilterFactoryManager$50(this, key));
        registerFilterFactory(type, new FilterFactoryManager$51(this, type, key));
        registerFilterFactory(type, new FilterFactoryManager$52(this, type, key));
        registerFilterFactory(type, new FilterFactoryManager$53(this, type, key));
        registerFilterFactory(type, new FilterFactoryManager$54(this, type, key));
        registerFilterFactory(type, new FilterFactoryManager$56(this, type, key));
        registerFilterFactory(type, new FilterFactoryManager$57(this, type, key));
        registerFilterFactory(type, new FilterFactoryManager$58(this, key));
    }

    private void registerDateFactories(Class<?> type, String key) {
        registerFilterFactory(type, new FilterFactoryManager$45(this, type, key));
        registerFilterFactory(type, new FilterFactoryManager$22(this, type, key));
        registerFilterFactory(type, new FilterFactoryManager$33(this, type, key));
        registerFilterFactory(type, new FilterFactoryManager$44(this, type, key));
        registerFilterFactory(type, new FilterFactoryManager$49(this, key));
        registerFilterFactory(type, new FilterFactoryManager$50(this, key));
        registerFilterFactory(type, new FilterFactoryManager$20(this, type, key));
        registerFilterFactory(type, new FilterFactoryManager$21(this, type, key));
        registerFilterFactory(type, new FilterFactoryManager$23(this, type, key));
        registerFilterFactory(type, new FilterFactoryManager$24(this, type, key));
        registerFilterFactory(type, new FilterFactoryManager$25(this, type, key));
        registerFilterFactory(type, new FilterFactoryManager$26(this, key));
        registerFilterFactory(type, new FilterFactoryManager$27(this, key));
        registerFilterFactory(type, new FilterFactoryManager$28(this, key));
        registerFilterFactory(type, new FilterFactoryManager$29(this, key));
        registerFilterFactory(type, new FilterFactoryManager$30(this, key));
        registerFilterFactory(type, new FilterFactoryManager$31(this, key));
        registerFilterFactory(type, new FilterFactoryManager$32(this, key));
        registerFilterFactory(type, new FilterFactoryManager$34(this, key));
        registerFilterFactory(type, new FilterFactoryManager$35(this, key));
        registerFilterFactory(type, new FilterFactoryManager$36(this, key));
        registerFilterFactory(type, new FilterFactoryManager$37(this, key));
        registerFilterFactory(type, new FilterFactoryManager$38(this, key));
        registerFilterFactory(type, new FilterFactoryManager$39(this, key));
        registerFilterFactory(type, new FilterFactoryManager$40(this, key));
        registerFilterFactory(type, new FilterFactoryManager$41(this, key));
        for (int month = 0; month < 12; month++) {
            registerFilterFactory(type, new FilterFactoryManager$42(this, month, key));
        }
        registerFilterFactory(type, new FilterFactoryManager$43(this, key));
    }
}
