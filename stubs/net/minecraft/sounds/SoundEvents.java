// Stand-in for Minecraft's SoundEvents: the sound the mod plays on a raid victory.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent f_12496_ = new SoundEvent(new ResourceLocation("minecraft", "ui.toast.challenge_complete"));
}
