/*
 * Declares one method that builds another ComponentFactory from a Class and FactoryArguments.
 */
package app.factory;

import arguments.FactoryArguments;

public interface ComponentFactory
{

    ComponentFactory create(Class clz, FactoryArguments args);
}
