// Stand-in for the other mod's form group: a group name and its forms by id.
package com.dragonminez.common.config;

import java.util.LinkedHashMap;
import java.util.Map;

public class FormConfig {
    private final String groupName;
    private final Map<String, FormData> forms = new LinkedHashMap<>();

    public FormConfig(String groupName, FormData... forms) {
        this.groupName = groupName;
        for (FormData form : forms) this.forms.put(form.getName(), form);
    }

    public String getGroupName() { return groupName; }
    public Map<String, FormData> getForms() { return forms; }
    public FormData getForm(String id) { return forms.get(id); }

    public static class FormData {
        private final String name;
        private final Integer unlockOnSkillLevel;
        private final String transformationAnimation;

        public FormData(String name, Integer unlockOnSkillLevel, String transformationAnimation) {
            this.name = name;
            this.unlockOnSkillLevel = unlockOnSkillLevel;
            this.transformationAnimation = transformationAnimation;
        }

        public String getName() { return name; }
        public Integer getUnlockOnSkillLevel() { return unlockOnSkillLevel; }
        public String getTransformationAnimation() { return transformationAnimation; }
    }
}
