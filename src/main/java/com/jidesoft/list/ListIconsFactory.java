package com.jidesoft.list;

import com.jidesoft.icons.IconsFactory;

/**
 * This class is for generating the HTML file which has all used icons in this package.
 * Almost no need to use any methods.
 */
public class ListIconsFactory {

    /**
     * Run directly to write the icon overview; arguments are ignored.
     */
    public static void main(String[] args) {
        IconsFactory.generateHTML(ListIconsFactory.class);
    }
}
