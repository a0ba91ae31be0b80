// Stand-in for MineColonies' citizen entity: a colonist with a job (a guard's job is "knight").
package com.minecolonies.core.entity.citizen;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public class EntityCitizen extends LivingEntity {
    private static final EntityType<EntityCitizen> CITIZEN = new EntityType<>(type -> null, 20.0D);

    private final CitizenData citizenData;

    public EntityCitizen(String name, String job) {
        super(CITIZEN);
        citizenData = new CitizenData(name, job);
    }

    public CitizenData getCitizenData() {
        return citizenData;
    }

    public static class CitizenData {
        private final String name;
        private final String job;

        CitizenData(String name, String job) {
            this.name = name;
            this.job = job;
        }

        public String getName() {
            return name;
        }

        /**
         * The job is a plain name here, whereas MineColonies' citizen data returns a job object.
         */
        public String getJob() {
            return job;
        }
    }
}
