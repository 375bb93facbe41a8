/*
 * Runs OBs through the same three steps as the ranking wizard's engine: the weather filter, then
 * the visibility calculation over the model's night, then the ranking of what is visible. The OBs
 * are built here in milliarcseconds, as the OB tables hold them. The model is a static field that
 * all the tests share, so a test that changes it, such as switching PWV on, restores it in
 * finally. The engine container is a singleton, and its OB set is replaced on every ranking.
 */
package org.renvivel.ohs.phase2.apps.ot.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.renvivel.ohs.dal.utils.configuration.Parameter;
import org.renvivel.ohs.dal.utils.configuration.StringListParameter;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.ObsBlockTargetConstraintInfo;
import org.renvivel.ohs.RankCommon;
import org.renvivel.ohs.orang.OBScheduleInfo;
import org.renvivel.ohs.orang.OrangScriptException;
import org.renvivel.ohs.orang.ObDataContainer;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.phase2.apps.ot.MyPersistCfg;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.gui.OTConfiguration;
import org.renvivel.ohs.visibility.VisibilityJCalc;

/**
 * The ranking wizard's Java ranking (the VLT algorithm) of OBs put in, as the wizard's engine runs
 * it at Paranal for the night of 2026-06-20/21 (UT): the weather filter lets the algorithm derive
 * each OB's normalised seeing, the visibility calculator gives its observable intervals, the
 * engine container ranks the observable ones.
 */
public class OBRankingEngineTest {

    /**
     * Built once for all the tests; the tests read its dates, algorithm, location and weather
     * constraint.
     */
    private static OrangModelDefault model;

    @BeforeClass
    public static void setUp() {
        Configuration.init(new OTConfiguration());
        OTAppConfig cfg = new OTAppConfig();
        cfg.setStandardOTConfigurationKeys();
        // Only the VLT and VISTA ranking classes are listed, which is why the last test's "VLTX"
        // is refused.
        Configuration.setParam(Parameter.create("ALGORITHM.LIST.CLASS.NAMES",
                "org.renvivel.ohs.RankVLT;org.renvivel.ohs.RankVISTA", StringListParameter.class));
        OTAppConfig.setAppConfig(cfg);
        Config.setCfg(new MyPersistCfg());
        model = new OrangModelDefault(null);
        // A window from 23 h UT to 10 h UT the next day, 11 hours, covering the OBs' transit.
        model.setStartDate(ut(20, 23));
        model.setEndDate(ut(21, 10));
        model.setRankingAlgorithm("VLT");
    }

    @AfterClass
    public static void tearDown() {
        // Clears the static configurations so that later test classes start without them.
        OTAppConfig.setAppConfig(null);
        Config.reset();
    }

    private static Date ut(int day, int hour) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() zeroes the milliseconds and every field not set below, so the Date is exact to
        // the hour.
        c.clear();
        c.set(2026, Calendar.JUNE, day, hour, 0, 0);
        return c.getTime();
    }

    /** An OB of a run of the given rank class at RA 18h, Dec -24.6 deg: it transits at local midnight. */
    private static ObDataContainer ob(int id, String rankClass, int pushPull, float seeing, String sky,
            float fli, float airmass, double pwv) {
        SchedRep run = new SchedRep();
        run.setRankClass(rankClass);
        run.setPushPullFactor(pushPull);
        ObsBlockTargetConstraintInfo info = new ObsBlockTargetConstraintInfo();
        info.setObId(id);
        info.setSched(run);
        info.setInstrument("UVES");
        info.setUserPriority(1);
        // milliarcseconds, as the OB tables hold them
        info.setRa(270 * 3600 * 1000);
        // -24.6272 times 3,600,000 is -88,657,920 mas, rounded into an int.
        info.setDec((int) Math.round(-24.6272 * 3600 * 1000));
        info.setSeeing(seeing);
        info.setSkyTransparency(sky);
        info.setFractionalLunarIllumination(fli);
        info.setAirmass(airmass);
        info.setMoonAngularDistance(30);
        info.setTwilight(0);
        info.setAtm("NATM");
        info.setPwv(pwv);
        return new ObDataContainer(info);
    }

    /** The OBs through the weather filter, the visibility calculation and the ranking. */
    private static List<OBScheduleInfo> rank(List<ObDataContainer> obs) throws Exception {
        List<ObDataContainer> kept = new ObWeatherFilter().filterObArray(model.getWeatherConstraint(),
                model.getStartDate(), model.getRankingAlgorithm(), false, obs);
        List<OBScheduleInfo> visible = new VisibilityJCalc().calc(kept, 10, model.getStartDate(),
                model.getEndDate(), model.getVisiCalcOptions(), model.getLatitude(), model.getLongitude(),
                model.getWeatherConstraint());
        // A singleton: this call replaces its OBs and model, so every ranking sees only the OBs
        // passed in.
        OBRankingEngineContainer engine = OBRankingEngineContainer.getInstance();
        engine.setOBsForRanking(visible);
        engine.setModel(model);
        return engine.rank(model.getRankingAlgorithm());
    }

    /** Loose constraints: seeing 2.0", thick clouds, full moon, air mass 2. */
    private static ObDataContainer easy(int id, String rankClass, int pushPull) {
        // A PWV of 0.0 means that no PWV is given, so the sky transparency alone sets the sky
        // probability.
        return ob(id, rankClass, pushPull, 2.0f, "4THK", 1.0f, 2.0f, 0.0);
    }

    @Test
    public void ranksTheObservableOBsByHowLikelyTheirConditionsAre() throws Exception {
        List<ObDataContainer> obs = new ArrayList<ObDataContainer>();
        obs.add(easy(1, "A", 0));
        // seeing 0.6", photometric sky, dark time, air mass 1.2
        obs.add(ob(2, "B", 0, 0.6f, "1PHO", 0.0f, 1.2f, 0.0));

        List<OBScheduleInfo> ranked = rank(obs);

        // Both OBs are visible in the window, and each is ranked once.
        assertEquals(2, ranked.size());
        // observability class, rank class (A of a run neither Chilean nor large is A2), user
        // priority, the inverted group score and contribution (no group)
        assertEquals("090_A2_01_100.00_100.00", ranked.get(0).getRankingScore());
        assertEquals("000_B1_01_100.00_100.00", ranked.get(1).getRankingScore());
        assertTrue(ranked.get(1).getRankingDesc().contains("p_z: 0.618 | p_sidereal: 1.000 | p_sky: 0.500"
                + " | p_fli: 0.510 | p_set: 1.000 | p_seeing: 0.300"));
    }

    @Test
    public void theRunsPushPullFactorMovesTheClassWithinZeroToHundred() throws Exception {
        List<ObDataContainer> obs = new ArrayList<ObDataContainer>();
        obs.add(easy(5, "C", 75));
        obs.add(easy(6, "C", -40));

        List<OBScheduleInfo> ranked = rank(obs);

        // An easy OB scored 090 with factor 0 in the first test. Adding 75 would give 165, held at
        // 100, while subtracting 40 gives 050, and that order decides the ranking.
        assertEquals("100_C1_01_100.00_100.00", ranked.get(0).getRankingScore());
        assertEquals("050_C1_01_100.00_100.00", ranked.get(1).getRankingScore());
    }

    @Test
    public void theSkyProbabilityFollowsThePwvUpToSevenMillimetres() {
        // Changes the shared model, so finally switches PWV off again for the other tests.
        model.setPwvEnabled(true);
        try {
            StringBuilder descr = new StringBuilder();
            // For a 4THK sky with PWV enabled, 2.5 mm gives 0.55 and 6.5 mm gives 1.0, so the
            // probability grows with the PWV.
            assertEquals(0.55, RankCommon.getSkyPwvProbability(descr, model, "4THK", 2.5), 1e-9);
            assertEquals(1.0, RankCommon.getSkyPwvProbability(descr, model, "4THK", 6.5), 1e-9);
            // no PWV given: the sky transparency decides
            assertEquals(0.95, RankCommon.getSkyPwvProbability(descr, model, "4THK", 0.0), 1e-9);
        } finally {
            model.setPwvEnabled(false);
        }
        // With PWV disabled, an unknown sky transparency gets exactly 0.5, and the 2.5 mm is not
        // used.
        assertEquals(0.5, RankCommon.getSkyPwvProbability(new StringBuilder(), model, "unknown", 2.5), 0.0);
    }

    @Test
    public void aPwvAboveSevenMillimetresKeepsTheTablesLastProbability() {
        model.setPwvEnabled(true);
        try {
            // 8 mm lies past the table's last entry, so the result stays at that entry's 1.0
            // rather than failing.
            assertEquals(1.0, RankCommon.getSkyPwvProbability(new StringBuilder(), model, "4THK", 8.0), 1e-9);
        } finally {
            model.setPwvEnabled(false);
        }
    }

    @Test(expected = OrangScriptException.class)
    public void anAlgorithmNotConfiguredIsRefused() throws Exception {
        // Needs no OBs, only the configured list of algorithm names set in setUp.
        OBRankingEngineContainer.getInstance().rank("VLTX");
    }
}
