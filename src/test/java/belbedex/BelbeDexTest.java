/*
 * JUnit 5 tests drive BelbeDex's static API end to end. A @BeforeAll step points its shared static
 * path fields at one run folder. Each test then writes input into a temporary folder, calls a
 * normalize, dictionary, scoring or training method, and checks the returned string, the shared
 * output file or files the call left in the run folder. Because those paths are static state seen
 * by every test, the test that swaps the dictionary and configuration restores them in a finally
 * block. The printed helper captures console text to check the commands given to the tools and the
 * errors they report.
 */
package belbedex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Runs in a run folder made by stubs/layout.sh, with its bin/ first on PATH (see the README).
class BelbeDexTest {
    // the folder the tools run in, set as examples/Normalize.java sets it
    static final String DIRECTORY = new File("C:\\cygwin\\normapi").getAbsolutePath() + File.separator;
    /**
     * These are kept as constants so a test can restore them after swapping paths, or read the
     * dictionary file directly.
     */
    static final String DICTIONARY = DIRECTORY + "norm\\dictionary\\WordDictionary.xml";
    static final String CONFIGURATION = DIRECTORY + "norm\\training\\model\\moses.ini";

    /**
     * This is an instance field, so each test gets its own fresh directory, and file names such as
     * "input" can be reused across tests.
     */
    @TempDir
    Path temp;

    @BeforeAll
    static void setPaths() {
        BelbeDex.belbeDexDirectory = DIRECTORY;
        BelbeDex.outFilePath = DIRECTORY + "normAPIout";
        BelbeDex.setDictionary(DICTIONARY);
        BelbeDex.setConfigurationFile(CONFIGURATION);
    }

    // writes lines to a new file of that name and returns its path
    String file(String name, String text) throws IOException {
        // Files.writeString creates or truncates the file, so a second input call in one test
        // replaces the first; callers add each line's trailing newline themselves.
        return Files.writeString(temp.resolve(name), text).toString();
    }

    String input(String text) throws IOException {
        return file("input", text);
    }

    /**
     * This reads the single shared outFilePath, which holds whatever the most recent *_File call
     * wrote.
     */
    static String output() throws IOException {
        return Files.readString(Path.of(BelbeDex.outFilePath));
    }

    // runs a job and returns what it printed, on standard output and error
    static String printed(Runnable job) {
        PrintStream console = System.out;
        PrintStream errors = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush keeps writes reaching the buffer. setErr runs after setOut, so System.out
        // already names the buffer stream and both streams interleave there in order.
        System.setOut(new PrintStream(buffer, true));
        System.setErr(System.out);
        try {
            job.run();
        } finally {
            // Restoring in finally keeps a failing job from leaving the console captured for later
            // tests.
            System.setOut(console);
            System.setErr(errors);
        }
        return buffer.toString();
    }

    static void assertTrigramModel(String lm, String trigram) throws IOException {
        String model = Files.readString(Path.of(lm));
        // The file must be in the ARPA format with a 3-grams section. Highest-order lines carry no
        // backoff weight, so the trigram sits between a tab and the line end.
        assertTrue(model.contains("\\data\\\n") && model.contains("\\3-grams:\n"), model);
        assertTrue(model.contains("\t" + trigram + "\n"), model);
    }

    @Test
    void dictionarySubstitutionAlone() throws IOException {
        // Substitution is word by word, so "thx u" becomes the ungrammatical "thanks you".
        assertEquals("your great please", BelbeDex.normalizeDSA_Text("ur gr8 pls"));
        BelbeDex.normalizeDSA_File(input("ur gr8 pls\nthx u\n"));
        assertEquals("your great please\nthanks you\n", output());
    }

    @Test
    void machineTranslationAlone() throws IOException {
        // Translation alone leaves "pls" as it is, while substitution alone maps it, so each
        // step's output differs.
        assertEquals("you are great pls", BelbeDex.normalizeSMT_Text("ur gr8 pls"));
        BelbeDex.normalizeSMT_File(input("ur gr8 pls\nthx 4 ur help\n"));
        assertEquals("you are great pls\nthanks for your help\n", output());

        // a decoder that cannot be run is reported
        Path moses = Path.of("bin", "C:\\cygwin\\mosesdecoder-master\\bin\\moses");
        // Moving the decoder away makes its launch fail, and it is moved back in finally for later
        // tests. The failure is expected as printed text, not as a thrown exception.
        Path away = Files.move(moses, temp.resolve("moses"));
        String input = input("ur gr8 pls\n");
        String printed;
        try {
            printed = printed(() -> BelbeDex.normalizeSMT_File(input));
        } finally {
            Files.move(away, moses);
        }
        assertTrue(printed.contains("Cannot run program"), printed);
    }

    @Test
    void machineTranslationAfterDictionary() throws IOException {
        // With the dictionary first, "your great please" passes through translation unchanged. The
        // default order below gives "you are great please": translation turns "ur gr8" into "you
        // are great", then the dictionary maps the kept "pls".
        assertEquals("your great please", BelbeDex.normalizeSMTafterDSA_Text("ur gr8 pls"));
        BelbeDex.normalizeSMTafterDSA_File(input("ur gr8 pls\nc u l8r\n"));
        assertEquals("your great please\nsee you later\n", output());
    }

    @Test
    void defaultPipelineIsMachineTranslationBeforeDictionary() throws IOException {
        assertEquals("you are great please", BelbeDex.normalize_Text("ur gr8 pls"));
        BelbeDex.normalize_File(input("ur gr8 pls\nc u b4 2moro\n"));
        assertEquals("you are great please\nsee you before tomorrow\n", output());
    }

    @Test
    void setDictionaryAndConfigurationFileIgnoreEmptyPaths() throws IOException {
        String dictionary = file("dictionary.xml",
                "<WordDictionary>\n<entry>\n<input>ur</input>\n<output>you're</output>\n</entry>\n</WordDictionary>\n");
        String configuration = file("moses.ini",
                "[feature]\nPhraseDictionaryMemory path=" + file("phrases", "gr8 ||| gr8t ||| 1\n") + "\n");
        try {
            // Each setter gets a real path and then "", and the assertions show the empty call
            // leaves the earlier path in place.
            BelbeDex.setDictionary(dictionary);
            BelbeDex.setDictionary("");
            BelbeDex.setConfigurationFile(configuration);
            BelbeDex.setConfigurationFile("");
            // Only "ur" has an entry in the swapped dictionary, so "gr8" is kept; the one-line
            // phrase table maps only "gr8".
            assertEquals("you're gr8", BelbeDex.normalizeDSA_Text("ur gr8"));
            assertEquals("ur gr8t", BelbeDex.normalizeSMT_Text("ur gr8"));
        } finally {
            BelbeDex.setDictionary(DICTIONARY);
            BelbeDex.setConfigurationFile(CONFIGURATION);
        }
    }

    @Test
    void dictionaryAppendTextAddsAnEscapedEntry() throws IOException {
        // The entry is written into the shared dictionary file and stays there for later tests.
        // The file escapes & < >, yet normalization returns the unescaped text.
        BelbeDex.dictionaryAppend_Text("rnd", "research & <development>");
        assertEquals("research & <development> please", BelbeDex.normalizeDSA_Text("rnd pls"));
        assertTrue(Files.readString(Path.of(DICTIONARY)).contains(
                "<input>rnd</input>\n<output>research &amp; &lt;development&gt;</output>\n</entry>\n</WordDictionary>"));
    }

    @Test
    void dictionaryAppendFileAddsAnEntryEachLine() throws IOException {
        // The text before the hyphen on each line becomes an input word and the rest its output.
        // "gr8" still maps, so the existing entries are kept.
        BelbeDex.dictionaryAppend_File(input("imo-in my opinion\nttyl-talk to you later\n"));
        assertEquals("in my opinion talk to you later great", BelbeDex.normalizeDSA_Text("imo ttyl gr8"));
    }

    @Test
    void dictionaryMatchingRules() throws IOException {
        // case is ignored, a word with no entry is kept, punctuation is stripped
        assertEquals("great hello you", BelbeDex.normalizeDSA_Text("GR8, hello U!"));
        // one output line per input line, an empty one too
        BelbeDex.normalizeDSA_File(input("Gr8!\n\nhi u\n"));
        assertEquals("great\n\nhi you\n", output());
    }

    @Test
    void bleuScoresACandidateAgainstItsReference() throws IOException {
        String reference = file("reference", "see you later\nthanks for your help\n");
        // A candidate identical to its reference scores 100.00. An empty path on either side
        // yields "BLEU = null" rather than an exception.
        assertEquals("BLEU = 100.00", BelbeDex.getBLEU(reference, input("see you later\nthanks for your help\n")));
        assertEquals("BLEU = null", BelbeDex.getBLEU("", reference));
        assertEquals("BLEU = null", BelbeDex.getBLEU(reference, ""));
    }

    @Test
    void createLMWritesATrigramModel() throws IOException {
        String lm = temp.resolve("text.lm").toString();
        BelbeDex.createLM(input("see you later\nsee you tomorrow\n"), lm);
        assertTrigramModel(lm, "see you tomorrow");
    }

    @Test
    void trainMakesAUserModelFolder() throws IOException {
        // The leading space is trimmed when the file is copied into the corpus, as the first check
        // below shows.
        String source = file("source", " c u 2moro\n");
        String target = file("target", "see you tomorrow\n");
        String printed = printed(() -> BelbeDex.train("mine", "shortcut", source, "normalized", target));
        // The model folder is user\<name>, and its corpus files are named <name>.<language>.
        String model = DIRECTORY + "user\\mine";
        assertEquals("c u 2moro\n", Files.readString(Path.of(model + "\\corpus\\mine.shortcut")));
        assertEquals("see you tomorrow\n", Files.readString(Path.of(model + "\\corpus\\mine.normalized")));
        assertTrigramModel(model + "\\training\\lm\\mine.normalized.lm", "see you tomorrow");
        // C:\cygwin\normapi is /normapi in Cygwin
        assertTrue(printed.contains("--corpus /normapi/user/mine/corpus/mine --f shortcut --e normalized "
                + "--lm 0:3:/normapi/user/mine/training/lm/mine.normalized.lm:0"), printed);
    }

    @Test
    void trainAppendExtendsTheCorpusAndClearsOldTraining() throws IOException {
        // The current corpus is read first, so the expected result is these lines plus the two new
        // pairs.
        Path shortcut = Path.of(DIRECTORY + "norm\\corpus\\norm.shortcut");
        Path normalized = Path.of(DIRECTORY + "norm\\corpus\\norm.normalized");
        List<String> shortcuts = Files.readAllLines(shortcut);
        List<String> normalizeds = Files.readAllLines(normalized);
        List<String> folders = List.of("corpus", "giza.normalized-shortcut", "giza.shortcut-normalized", "model");
        // Old training folders are created here so the test can show that train_append deletes
        // them.
        for (String folder : folders) {
            Files.createDirectories(Path.of(DIRECTORY + "norm\\training\\" + folder));
        }
        String source = file("source", "c u 2moro\nnp\n");
        String target = file("target", "see you tomorrow\nno problem\n");
        String printed = printed(() -> BelbeDex.train_append(source, target));

        // New pairs must follow the existing lines in input order.
        shortcuts.addAll(List.of("c u 2moro", "np"));
        normalizeds.addAll(List.of("see you tomorrow", "no problem"));
        assertEquals(shortcuts, Files.readAllLines(shortcut));
        assertEquals(normalizeds, Files.readAllLines(normalized));
        assertTrigramModel(DIRECTORY + "norm\\training\\lm\\norm.normalized.lm", "see you tomorrow");
        for (String folder : folders) {
            assertFalse(Files.exists(Path.of(DIRECTORY + "norm\\training\\" + folder)), folder);
        }
        // The default model is named norm, so its corpus prefix is /normapi/norm/corpus/norm.
        assertTrue(printed.contains("--corpus /normapi/norm/corpus/norm --f shortcut --e normalized"), printed);
    }
}
