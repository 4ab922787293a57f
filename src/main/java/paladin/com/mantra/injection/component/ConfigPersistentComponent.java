package paladin.com.mantra.injection.component;

import modules.ActivityModule;

import paladin.com.mantra.injection.ConfigPersistent;

@ConfigPersistent
public interface ConfigPersistentComponent {

    ActivityComponent activityComponent(ActivityModule activityModule);

}
