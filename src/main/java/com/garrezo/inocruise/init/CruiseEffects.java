/*
 * Declares the mod's status effects as RegistryObject fields, each built by a supplier handed to
 * CruiseRegistry.registerEffect with a readable name such as "Fisher's Appetite". Several are
 * akumalib profession XP boosts, doriki gains or a satiety effect, set up with a colour and a
 * bonus fraction. The music effects are TuneEffect variants grouped by Tune.Family, some with
 * chained attribute modifiers. MEAL and MUSIC are exclusive effect groups made as tag keys, and
 * init() exists so a caller can load the class and run every field initializer in order.
 */
package com.garrezo.inocruise.init;

import com.garrezo.akumalib.api.effects.AkumaEffectGroups;
import com.garrezo.akumalib.api.effects.DorikiGainEffect;
import com.garrezo.akumalib.api.effects.SatietyEffect;
import com.garrezo.akumalib.api.professions.ProfessionXpBoostEffect;
import com.garrezo.inocruise.chemistry.RumbleEffect;
import com.garrezo.inocruise.music.Tune;
import com.garrezo.inocruise.music.TuneEffect;
import com.garrezo.inocruise.util.CruiseRegistry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.registries.RegistryObject;

public class CruiseEffects {

	/**
	 * Tag key built from inocruise:meal through AkumaEffectGroups.exclusive; MUSIC further down is
	 * made the same way for the songs.
	 */
	public static final TagKey<MobEffect> MEAL = AkumaEffectGroups.exclusive(new ResourceLocation("inocruise", "meal"));

	/**
	 * The first argument is a colour, the same slot the music entries fill with a Tune.Family
	 * colour(), then the profession RegistryObject and a 0.15 bonus fraction, so the five appetite
	 * effects differ only in colour and profession.
	 */
	public static final RegistryObject<ProfessionXpBoostEffect> FISHERS_APPETITE = CruiseRegistry.registerEffect("Fisher's Appetite",
			() -> new ProfessionXpBoostEffect(3696830, CruiseProfessions.FISHER, 0.15));
	public static final RegistryObject<ProfessionXpBoostEffect> HUNTERS_APPETITE = CruiseRegistry.registerEffect("Hunter's Appetite",
			() -> new ProfessionXpBoostEffect(3181632, CruiseProfessions.HUNTER, 0.15));
	public static final RegistryObject<ProfessionXpBoostEffect> FARMERS_APPETITE = CruiseRegistry.registerEffect("Farmer's Appetite",
			() -> new ProfessionXpBoostEffect(13127740, CruiseProfessions.FARMER, 0.15));
	public static final RegistryObject<ProfessionXpBoostEffect> COOKS_APPETITE = CruiseRegistry.registerEffect("Cook's Appetite",
			() -> new ProfessionXpBoostEffect(14721088, CruiseProfessions.COOK, 0.15));
	public static final RegistryObject<ProfessionXpBoostEffect> INVENTORS_APPETITE = CruiseRegistry.registerEffect("Inventor's Appetite",
			() -> new ProfessionXpBoostEffect(9476256, CruiseProfessions.INVENTOR, 0.15));

	/**
	 * Bonus fraction 0.05 here, half of the 0.10 that Hymn of Resolve starts from before its
	 * amplifier scaling.
	 */
	public static final RegistryObject<DorikiGainEffect> FIGHTING_SPIRIT = CruiseRegistry.registerEffect("Fighting Spirit",
			() -> new DorikiGainEffect(12599344, 0.05));

	/**
	 * The empty braces make an anonymous subclass, which is how the code reaches MobEffect's
	 * protected constructor; the subclass adds no behaviour of its own.
	 */
	public static final RegistryObject<MobEffect> BAITED = CruiseRegistry.registerEffect("Baited",
			() -> new MobEffect(MobEffectCategory.BENEFICIAL, 5143099) {});
	/**
	 * Plain factor declared beside Baited and not applied anywhere in this class; 1.35 raises a
	 * value by 35%, so 20 becomes 27.
	 */
	public static final float BAITED_MULTIPLIER = 1.35f;

	public static final RegistryObject<SatietyEffect> WELL_FED = CruiseRegistry.registerEffect("Well Fed",
			() -> new SatietyEffect(14725216, 0.25));

	// XP bonuses not tied to a single profession
	public static final RegistryObject<ProfessionXpBoostEffect> RESTED = CruiseRegistry.registerEffect("Rested",
			() -> new ProfessionXpBoostEffect(15259808, null, 0.10));
	/**
	 * Same shape as Rested, with a null profession and 0.10; only the colour and registered name
	 * differ.
	 */
	public static final RegistryObject<ProfessionXpBoostEffect> FEAST_DAY = CruiseRegistry.registerEffect("Feast Day",
			() -> new ProfessionXpBoostEffect(14704762, null, 0.10));

	// Chemist's Rumble
	public static final RegistryObject<RumbleEffect> RUMBLE = CruiseRegistry.registerEffect("Rumble", RumbleEffect::new);

	// ---- Music ----
	// Songs share one exclusive effect group
	public static final TagKey<MobEffect> MUSIC = AkumaEffectGroups.exclusive(new ResourceLocation("inocruise", "music"));

	/**
	 * The TuneEffect is built with its family, then each chained call attaches one attribute
	 * modifier given as attribute, fixed UUID string, amount and operation; MULTIPLY_TOTAL with
	 * 0.10 multiplies the attribute's total by 1.10.
	 */
	public static final RegistryObject<net.minecraft.world.effect.MobEffect> SWIFT_SHANTY = CruiseRegistry.registerEffect("Swift Shanty",
			() -> new TuneEffect(Tune.Family.MOVEMENT)
					.m_19472_(Attributes.f_22279_,
							"3f1b6a0e-5d2c-4c41-9d8e-7a2b91c4e101", 0.10,
							AttributeModifier.Operation.MULTIPLY_TOTAL));
	public static final RegistryObject<net.minecraft.world.effect.MobEffect> WORK_SONG = CruiseRegistry.registerEffect("Work Song",
			() -> new TuneEffect(Tune.Family.WORK));
	public static final RegistryObject<net.minecraft.world.effect.MobEffect> LULLABY_OF_MENDING = CruiseRegistry.registerEffect("Lullaby of Mending",
			TuneEffect.Mending::new);
	public static final RegistryObject<net.minecraft.world.effect.MobEffect> SEA_SHANTY = CruiseRegistry.registerEffect("Sea Shanty",
			TuneEffect.Swimming::new);
	/**
	 * ADDITION adds the 2.0 straight to the attribute. Each modifier in this class has its own
	 * UUID string, and two modifiers on one attribute sharing a UUID would collide, so a new
	 * modifier needs a fresh string.
	 */
	public static final RegistryObject<net.minecraft.world.effect.MobEffect> BATTLE_MARCH = CruiseRegistry.registerEffect("Battle March",
			() -> new TuneEffect(Tune.Family.COMBAT)
					.m_19472_(Attributes.f_22281_,
							"3f1b6a0e-5d2c-4c41-9d8e-7a2b91c4e103", 2.0,
							AttributeModifier.Operation.ADDITION));
	public static final RegistryObject<net.minecraft.world.effect.MobEffect> LUCKY_TUNE = CruiseRegistry.registerEffect("Lucky Tune",
			() -> new TuneEffect(Tune.Family.WORK)
					.m_19472_(Attributes.f_22286_,
							"3f1b6a0e-5d2c-4c41-9d8e-7a2b91c4e104", 1.0,
							AttributeModifier.Operation.ADDITION));

	/**
	 * Two chained calls give one effect two modifiers, each with its own UUID, adding 3.0 to one
	 * attribute and 1.0 to another.
	 */
	public static final RegistryObject<net.minecraft.world.effect.MobEffect> IRON_CHORUS = CruiseRegistry.registerEffect("Iron Chorus",
			() -> new TuneEffect(Tune.Family.COMBAT)
					.m_19472_(Attributes.f_22284_,
							"3f1b6a0e-5d2c-4c41-9d8e-7a2b91c4e105", 3.0,
							AttributeModifier.Operation.ADDITION)
					.m_19472_(Attributes.f_22285_,
							"3f1b6a0e-5d2c-4c41-9d8e-7a2b91c4e106", 1.0,
							AttributeModifier.Operation.ADDITION));
	public static final RegistryObject<net.minecraft.world.effect.MobEffect> LEAPING_JIG = CruiseRegistry.registerEffect("Leaping Jig",
			() -> new TuneEffect(Tune.Family.MOVEMENT));
	public static final RegistryObject<net.minecraft.world.effect.MobEffect> HEARTENING_BALLAD = CruiseRegistry.registerEffect("Heartening Ballad",
			TuneEffect.Heartening::new);
	// The bonus scales with the tune's strength at the given amplifier
	public static final RegistryObject<ProfessionXpBoostEffect> CRAFTSMANS_SONG = CruiseRegistry.registerEffect("Craftsman's Song",
			() -> new ProfessionXpBoostEffect(Tune.Family.WORK.colour(), null, 0.10) {
				// The returned bonus is 0.10 times Tune.strengthOf(amplifier), so a strength of 2
				// gives 0.20 and a strength of 0.5 gives 0.05; this method does not read the 0.10
				// passed to the constructor.
				@Override
				public double getBonus(int amplifier) {
					return 0.10 * Tune.strengthOf(amplifier);
				}
			});
	public static final RegistryObject<DorikiGainEffect> HYMN_OF_RESOLVE = CruiseRegistry.registerEffect("Hymn of Resolve",
			() -> new DorikiGainEffect(Tune.Family.COMBAT.colour(), 0.10) {
				// Same scaling as Craftsman's Song, applied to the doriki gain: 0.10 times the
				// tune strength for the amplifier.
				@Override
				public double getBonus(int amplifier) {
					return 0.10 * Tune.strengthOf(amplifier);
				}
			});

	public static final RegistryObject<net.minecraft.world.effect.MobEffect> MOONLIGHT_SERENADE = CruiseRegistry.registerEffect("Moonlight Serenade",
			TuneEffect.Moonlight::new);
	public static final RegistryObject<net.minecraft.world.effect.MobEffect> LABOONS_SONG = CruiseRegistry.registerEffect("Laboon's Song",
			TuneEffect.Breath::new);
	public static final RegistryObject<net.minecraft.world.effect.MobEffect> BINKS_SAKE = CruiseRegistry.registerEffect("Binks' Sake",
			TuneEffect.Fading::new);
	/**
	 * The modifier amounts come from TuneEffect.Drums.ATTACK_SPEED and KNOCKBACK_RESISTANCE, one
	 * applied with MULTIPLY_TOTAL and one with ADDITION, so changing those constants changes this
	 * effect.
	 */
	public static final RegistryObject<net.minecraft.world.effect.MobEffect> DRUMS_OF_LIBERATION = CruiseRegistry.registerEffect("Drums of Liberation",
			() -> new TuneEffect.Drums()
					.m_19472_(Attributes.f_22283_,
							"3f1b6a0e-5d2c-4c41-9d8e-7a2b91c4e107", TuneEffect.Drums.ATTACK_SPEED,
							AttributeModifier.Operation.MULTIPLY_TOTAL)
					.m_19472_(Attributes.f_22278_,
							"3f1b6a0e-5d2c-4c41-9d8e-7a2b91c4e108", TuneEffect.Drums.KNOCKBACK_RESISTANCE,
							AttributeModifier.Operation.ADDITION));

	// Meal duration in ticks (10 minutes)
	public static final int MEAL_TICKS = 12000;

	/**
	 * Private constructor keeps other classes from creating instances of this holder.
	 */
	private CruiseEffects() {
	}

	/**
	 * Empty body; calling it loads the class, which runs every static field initializer above in
	 * declaration order.
	 */
	public static void init() {
	}
}
