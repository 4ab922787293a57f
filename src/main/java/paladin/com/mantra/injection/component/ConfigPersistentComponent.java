/*
 * Creates an ActivityComponent from a supplied ActivityModule; the interface carries the
 * ConfigPersistent annotation.
 */
package paladin.com.mantra.injection.component;

import injection.ActivityModule;

import paladin.com.mantra.injection.ConfigPersistent;

@ConfigPersistent
public interface ConfigPersistentComponent {

    ActivityComponent activityComponent(ActivityModule activityModule);

}
