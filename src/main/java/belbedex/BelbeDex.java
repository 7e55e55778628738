/*
 * Turns shortcut text into normalized words with two steps that run alone or chained in either
 * order: dictionary substitution, which swaps each token for a matching output from an XML
 * dictionary, and a pass through the external Moses decoder. File variants read a whole input file
 * and leave the result in outFilePath, handing intermediate text between steps through the dump
 * file; text variants return a string and reach the decoder through temp and dump. Other static
 * methods grow the dictionary, copy or extend training corpora, build a language model, print
 * training commands and compute a BLEU score. Settings are mutable static fields read at call
 * time.
 */
package belbedex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Normalizes shortcut text with Moses and an XML word dictionary. Several methods share the fixed
 * temp and dump files in belbeDexDirectory, so only one such operation should run at a time.
 */
public class BelbeDex {
    
    /**
     * Parsed afresh by both dictionary substitution methods on every use, so a change through
     * setDictionary applies to the next call. The two append methods write to belbeDexDirectory
     * plus a fixed relative path instead, which names this same file only while both keep their
     * default values.
     */
    public static String dictionaryName = "C:\\cygwin\\normapi\\norm\\dictionary\\WordDictionary.xml";
    /**
     * Passed after -f to every decoder run, for files and text alike; setConfigurationFile
     * replaces it for later calls.
     */
    public static String configurationFile = "C:\\cygwin\\normapi\\norm\\training\\model\\moses.ini";
    /**
     * Paths below are built by plain string concatenation, so this value must end with a
     * backslash; without it "temp" would fuse with the last folder name, e.g. "C:\x" plus "temp"
     * gives "C:\xtemp". Several tool calls use a hard-coded working directory that equals this
     * value only by default.
     */
    public static String belbeDexDirectory = "C:\\cygwin\\normapi\\";        
    /**
     * Built once at class load; changing belbeDexDirectory later does not move this path.
     */
    public static String outFilePath = belbeDexDirectory + "normAPIout";
    
    /**
     * Default file pipeline: decoder first, then dictionary substitution; the result is written to
     * outFilePath and nothing is returned.
     */
    public static void normalize_File(String filePath) { 
        normalizeSMTbeforeDSA_File(filePath);
    }
    
    /**
     * Default text pipeline, in the same order as normalize_File, returning the normalized string
     * instead of writing a file.
     */
    public static String normalize_Text(String shortcutText) {
        return normalizeSMTbeforeDSA_Text(shortcutText);
    }
    
    public static void normalizeDSA_File(String filePath) {
        // Only the empty string is filtered here; a null path is not caught by this check and goes
        // on to the called step.
        if (!"".equals(filePath)) {
            System.out.println("\nRunning Dictionary Substitution Approach (DSA)");
            System.out.println("Dictionary Substitution Approach Commencing...");    
            // Dictionary output goes straight to outFilePath, replacing whatever an earlier run
            // left there.
            dictionarySubstitution_File(filePath, outFilePath);
            System.out.println("Dictionary Substitution Approach Finished!\n");
        }
    }
    
    public static void normalizeSMT_File(String filePath) {        
        if (!"".equals(filePath)) {
            System.out.println("\nRunning Statistical Machine Translation (SMT)");
            System.out.println("Statistical Machine Translation Commencing...");    
            // Passing false sends the decoder's output to outFilePath, so this single step is also
            // the final one.
            statisticalMachineTranslation_File(filePath, false);  
            System.out.println("Statistical Machine Translation Finished!\n");
        }
    }
    
    public static void normalizeSMTafterDSA_File(String filePath) {
        if (!"".equals(filePath)) {
            System.out.println("\nRunning SMT after DSA");
            System.out.println("Dictionary Substitution Approach Commencing...");
            // The intermediate result goes to dump; the decoder then reads dump with first set to
            // false, so it writes to outFilePath and never truncates the file it is reading from.
            dictionarySubstitution_File(filePath, belbeDexDirectory + "dump");
            System.out.println("Dictionary Substitution Approach Finished!");
            System.out.println("Statistical Machine Translation Commencing...");
            statisticalMachineTranslation_File(belbeDexDirectory + "dump", false);        
            System.out.println("Statistical Machine Translation Finished!\n");
        }
    }
    
    public static void normalizeSMTbeforeDSA_File(String filePath) {
        if (!"".equals(filePath)) {
            System.out.println("\nRunning SMT before DSA");
            System.out.println("Statistical Machine Translation Commencing...");    
            // SMT output goes to the dump file, which DSA then reads
            statisticalMachineTranslation_File(filePath, true); 
            System.out.println("Statistical Machine Translation Finished!");
            System.out.println("Dictionary Substitution Approach Commencing...");
            // Runs only after the decoder has exited, because runCommand waits for it, so dump
            // holds the complete decoder output when read here.
            dictionarySubstitution_File(belbeDexDirectory + "dump", outFilePath);
            System.out.println("Dictionary Substitution Approach Finished!\n");
        }
    }
    
    /**
     * Unlike the file variants, the text methods check nothing: a null string fails with
     * NullPointerException at the character filter, which sits outside the try block in both
     * steps.
     */
    public static String normalizeDSA_Text(String shortcutText) {
        String normalizedText;
        
        // Dictionary Substitution
        System.out.println("\nRunning Dictionary Substitution Approach (DSA)");
        System.out.println("Dictionary Substitution Approach Commencing...");    
        // Returns "" when the dictionary cannot be parsed, since parse errors are only printed.
        normalizedText = dictionarySubstitution_Text(shortcutText);  
        System.out.println("Dictionary Substitution Approach Finished!\n");
        
        return normalizedText;
    }
    
    public static String normalizeSMT_Text(String shortcutText) {
        String normalizedText;
        
        // Statistical Machine Translation
        System.out.println("\nRunning Statistical Machine Translation (SMT)");
        System.out.println("Statistical Machine Translation Commencing...");    
        // Yields "" when the decoder writes nothing or an I/O error occurs, as the error is only
        // printed.
        normalizedText = statisticalMachineTranslation_Text(shortcutText);  
        System.out.println("Statistical Machine Translation Finished!\n");
        
        return normalizedText;
    }
    
    public static String normalizeSMTafterDSA_Text(String shortcutText) {
        String initialNormalizedText;
        String finalNormalizedText;
        
        System.out.println("\nRunning SMT after DSA");
        System.out.println("Dictionary Substitution Approach Commencing...");
        // Dictionary Substitution
        initialNormalizedText = dictionarySubstitution_Text(shortcutText);
        System.out.println("Dictionary Substitution Approach Finished!");
        // Punctuation was stripped before lookup, and the decoder step strips again, so any
        // character other than letters, digits, underscore, whitespace, apostrophe or hyphen that
        // a dictionary output contains never reaches the decoder.
        System.out.println("Statistical Machine Translation Commencing...");
        // Statistical Machine Translation    
        finalNormalizedText = statisticalMachineTranslation_Text(initialNormalizedText);
        System.out.println("Statistical Machine Translation Finished!\n");
        
        return finalNormalizedText;
    }
    
    public static String normalizeSMTbeforeDSA_Text(String shortcutText) {
        String initialNormalizedText;
        String finalNormalizedText;
        
        System.out.println("\nRunning SMT before DSA");
        System.out.println("Statistical Machine Translation Commencing...");
        // Statistical Machine Translation    
        initialNormalizedText = statisticalMachineTranslation_Text(shortcutText);
        System.out.println("Statistical Machine Translation Finished!");
        // The decoder's output passes through the substitution step's character filter, so its
        // punctuation other than apostrophes and hyphens is dropped before any token is looked up.
        System.out.println("Dictionary Substitution Approach Commencing...");
        // Dictionary Substitution
        finalNormalizedText = dictionarySubstitution_Text(initialNormalizedText);
        System.out.println("Dictionary Substitution Approach Finished!\n");
        
        return finalNormalizedText;
    }
    
    public static void setDictionary(String dictionaryFilePath) {
        // An empty path keeps the current dictionary; null is not filtered and is stored, after
        // which substitution calls fail while opening the file and print the error.
        if (!"".equals(dictionaryFilePath))
            dictionaryName = dictionaryFilePath;
    }
    
    public static void setConfigurationFile(String configurationFilePath) {
        // Same rule as setDictionary: empty keeps the current file, while null is stored as is.
        if (!"".equals(configurationFilePath))
            configurationFile = configurationFilePath;
    }

    /**
     * Runs the BLEU script with the reference path as its argument and the candidate file on
     * standard input, sends its report to dump, and returns the first line cut at the first comma;
     * for the report line shown below that gives "BLEU = 77.75".
     */
    public static String getBLEU(String referenceFilePath, String candidateFilePath) {
        String BLEU = "BLEU = null";
    
        // Either path empty skips the script and returns "BLEU = null". If the script cannot be
        // started or dump cannot be read, the string stays "BLEU = null", and since it holds no
        // comma the tokenizer below returns it whole.
        if (!"".equals(referenceFilePath) && !"".equals(candidateFilePath)) {
            // call the Moses multi-bleu.perl script
            try {
                // Must match belbeDexDirectory for the dump read below.
                File workingDirectory = new File("C:\\cygwin\\normapi");
                ProcessBuilder builder = new ProcessBuilder("C:\\cygwin\\bin\\perl",
                        "C:\\cygwin\\mosesdecoder-master\\scripts\\generic\\multi-bleu.perl", referenceFilePath);
                builder.directory(workingDirectory);
                // Relative candidate paths are resolved against the working directory rather than
                // the JVM's current directory, so they point where the script would look.
                builder.redirectInput(resolveIn(workingDirectory, candidateFilePath));
                builder.redirectOutput(resolveIn(workingDirectory, "dump"));
                runCommand(builder);

                // The tool wrote "dump" inside the working directory above; this read reaches the
                // same file only while belbeDexDirectory names that same folder.
                BufferedReader reader = new BufferedReader(new FileReader(belbeDexDirectory + "dump"));
                String line;

                // Only the first line of the report is kept.
                if ((line = reader.readLine()) != null) {
                    BLEU = line;
                }
                reader.close();

            } catch (IOException e) {}
            
            // format output
            // e.g, BLEU = 77.75, 93.0/84.4/75.82/64.8 (BP=1.000, ratio=1.029, hyp_len=2058, ref_len=2000)
            StringTokenizer ST = new StringTokenizer(BLEU);
            // Passing "," switches the tokenizer's delimiters to commas only, so the token keeps
            // its spaces and runs from the start of the line up to the first comma.
            String BLEUScore = ST.nextToken(",");
            
            return BLEUScore;
        }
        
        return BLEU;
    }
    
    // resolves a path the way the command's working directory would
    private static File resolveIn(File workingDirectory, String path) {
        File file = new File(path);
        // For example "dump" becomes the file dump inside the working directory, while an absolute
        // path such as belbeDexDirectory plus "dump" is used unchanged.
        return file.isAbsolute() ? file : new File(workingDirectory, path);
    }
    
    // starts an external tool, echoes its standard output and waits for it to end
    private static void runCommand(ProcessBuilder builder) throws IOException {
        // Inherited standard error goes straight to this console, so tool error messages appear
        // there and no separate stream has to be drained.
        builder.redirectError(ProcessBuilder.Redirect.INHERIT);
        Process child = builder.start();
        InputStream in = child.getInputStream();
        int ch;

        // Echoes the child's output one byte at a time until it closes; with output redirected to
        // a file this ends at once, so the wait below keeps the caller from reading the file early.
        while ((ch = in.read()) != -1) {
            System.out.print((char) ch);
        }
        // Returns normally whatever the exit code; callers learn of a failing tool only through
        // what it left in its output file.
        child.onExit().join();
    }
    
    // escapes text placed inside dictionary XML elements
    private static String escapeXml(String text) {
        // null stays null, and callers then concatenate it as the text "null".
        if (text == null)
            return null;
        // The ampersand is replaced first; done later it would re-escape the entities just added,
        // e.g. "<" would end as "&amp;lt;". Quotes are left as they are because the text goes only
        // into element content.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
    
    /**
     * Copies the dictionary line by line into temp without its closing root tag, adds one entry
     * and the tag, then copies temp back over the dictionary, trimming every line, so indentation
     * in the file is lost. Neither argument is checked, and I/O errors end the method without any
     * message.
     */
    public static void dictionaryAppend_Text(String inputText, String outputText) {
        try {
            PrintWriter out = new PrintWriter(belbeDexDirectory + "temp");
            // Reads a fixed path under belbeDexDirectory, not dictionaryName, so setDictionary
            // does not redirect appends.
            BufferedReader reader = new BufferedReader(new FileReader(belbeDexDirectory + "norm\\dictionary\\WordDictionary.xml"));             
            String line;

            while ((line = reader.readLine()) != null) {
                String writeEntry = line.trim();

                // Only a line consisting solely of the closing tag is dropped; the entries added
                // below then land inside the root element before the tag is written again.
                if (!"</WordDictionary>".equals(writeEntry))
                    out.append(writeEntry + "\n");
            }
            reader.close();

            // Written without indentation; the trimming copy back would strip any anyway.
            out.append("<entry>\n<input>" + escapeXml(inputText) + "</input>\n");
            out.append("<output>" + escapeXml(outputText) + "</output>\n</entry>\n");
            out.append("</WordDictionary>");
            // temp is closed, and so flushed, before being read back; reading it while still open
            // could miss buffered text.
            out.close();
            // Opening the writer empties the dictionary at once; until the copy loop below
            // finishes, the full new content exists only in temp.
            out = new PrintWriter(belbeDexDirectory + "norm\\dictionary\\WordDictionary.xml");
            reader = new BufferedReader(new FileReader(belbeDexDirectory + "temp"));

            while ((line = reader.readLine()) != null) {
                String writeEntry = line.trim();
                out.append(writeEntry + "\n");
            }
            reader.close();

            out.close();
        } catch (IOException e) {}
    }
    
    /**
     * Each line of the file holds input and output separated by a hyphen; every pair becomes a new
     * entry before the root is closed again, and a line without a pair is skipped.
     */
    public static void dictionaryAppend_File(String dictionaryFilePath) {
        // Both hold the last pair parsed; each line that passes the count check reassigns both
        // before they are written.
        String input = "";
        String output = "";
        
        if (!"".equals(dictionaryFilePath)) {
            try {                
                PrintWriter out = new PrintWriter(belbeDexDirectory + "temp");
                BufferedReader reader = new BufferedReader(new FileReader(belbeDexDirectory + "norm\\dictionary\\WordDictionary.xml"));             
                String line;

                while ((line = reader.readLine()) != null) {
                    String writeEntry = line.trim();
                    
                    if (!"</WordDictionary>".equals(writeEntry))
                        out.append(writeEntry + "\n");
                }
                reader.close();

                // The input file is read after the old entries, so new pairs follow them in file
                // order; an input already in the dictionary is added again rather than merged.
                reader = new BufferedReader(new FileReader(dictionaryFilePath));    

                while ((line = reader.readLine()) != null) {
                    String writeEntry = line.trim();
                    
                    StringTokenizer ST = new StringTokenizer(writeEntry);
                    
                    // Counts pieces split on hyphens, ignoring empty ones: "gr8" and "gr8-" give
                    // one piece and are skipped, "gr8-great" gives two, and a blank line gives
                    // none.
                    if (new StringTokenizer(writeEntry, "-").countTokens() < 2)
                        continue;
                    
                    while (ST.hasMoreTokens()) {
                        // nextToken("-") makes hyphen this tokenizer's delimiter from now on, so
                        // the following nextToken() also stops at a hyphen: "a-b-c" yields input
                        // "a" and output "b", and "c" is dropped. Spaces around the hyphen stay in
                        // both values; the lookup trims them later.
                        input = ST.nextToken("-");
                        output = ST.nextToken();
                        break;
                    }
                                    
                    // The tabs here are removed again when temp is copied back with trimmed lines.
                    out.append("\t<entry>\n\t\t<input>" + escapeXml(input) + "</input>\n");
                    out.append("\t\t<output>" + escapeXml(output) + "</output>\n\t</entry>\n");
                }
                reader.close();

                out.append("</WordDictionary>");
                out.close();
                // As in dictionaryAppend_Text, this empties the dictionary before temp is copied
                // back.
                out = new PrintWriter(belbeDexDirectory + "norm\\dictionary\\WordDictionary.xml");
                reader = new BufferedReader(new FileReader(belbeDexDirectory + "temp"));

                while ((line = reader.readLine()) != null) {
                    String writeEntry = line.trim();
                    out.append(writeEntry + "\n");
                }
                reader.close();

                out.close(); 
            } catch (IOException e) {}
        }
    }
    
    /**
     * Creates a folder for mainName under the user folder with corpus and training\lm subfolders,
     * copies the source and target files into the corpus, builds a language model from the copied
     * target text, then prints a Moses training command and opens a Cygwin window where the user
     * has to paste it; the training itself is not run here.
     */
    public static void train(String mainName, String sourceName, String sourceFilePath, String targetName, String targetFilePath) {
        String mainFilePath = belbeDexDirectory + "user\\" + mainName;
        // For example mainName "sms" and targetName "en" give corpus\sms.en and
        // training\lm\sms.en.lm under user\sms; the first is exactly the file written from
        // targetFilePath below.
        String corpusTargetFilePath = mainFilePath + "\\corpus\\" + mainName + "." + targetName;
        String lmFilePath = mainFilePath + "\\training\\lm\\" + mainName + "." + targetName + ".lm";
            
        // An empty source or target path skips everything, including folder creation; the three
        // name arguments are not checked.
        if (!"".equals(sourceFilePath) && !"".equals(targetFilePath)) {
            try {
                File directory = new File(mainFilePath);
                File corpus = new File(mainFilePath + "\\corpus");
                File training = new File(mainFilePath + "\\training");
                File lm = new File(mainFilePath + "\\training\\lm");
                boolean create;            

                if (!directory.exists()) {
                    System.out.println("Creating directory: " + mainName + "...");
                    // mkdir creates one level only, so the parent has to exist before the
                    // subfolders are made, and the user folder under belbeDexDirectory must already
                    // exist. Subfolders are only made when the main folder is new.
                    create = directory.mkdir();            
                    corpus.mkdir();
                    training.mkdir();
                    lm.mkdir();

                    if (create) 
                        System.out.println(mainName + " has been successfully created!");  
                } else {
                    // An existing folder is reused; the corpus files below are overwritten, not
                    // appended to.
                    System.out.println(mainName + " has been created already!");
                }

                // The copies are named mainName plus each language suffix, matching the --corpus
                // prefix and the --f and --e values in the printed command.
                PrintWriter out = new PrintWriter(mainFilePath + "\\corpus\\" + mainName + "." + sourceName);                
                BufferedReader reader = new BufferedReader(new FileReader(sourceFilePath));
                String line;

                while ((line = reader.readLine()) != null) {
                    String writeEntry = line.trim();
                    out.append(writeEntry + "\n");
                }
                reader.close();

                out.close();
                PrintWriter out2 = new PrintWriter(mainFilePath + "\\corpus\\" + mainName + "." + targetName);
                BufferedReader reader2 = new BufferedReader(new FileReader(targetFilePath));

                while ((line = reader2.readLine()) != null) {
                    String writeEntry = line.trim();
                    out2.append(writeEntry + "\n");
                }
                reader2.close();

                // Both copies are closed before createLM so the model tool reads the whole target
                // file.
                out2.close();
                
                //create language model for the training corpus
                createLM(corpusTargetFilePath, lmFilePath);

                // start launches the Cygwin batch file without waiting for it to finish.
                String command = "cmd /c start C:\\cygwin\\Cygwin.bat /C \"\"";
                // The command uses paths under /normapi, which match belbeDexDirectory only with
                // its default value; the embedded newline puts the cd and the training call on
                // separate lines when pasted. The 3 in the --lm value lines up with the order
                // createLM builds.
                String genCommand =  "cd /normapi \n" +
                                      "../mosesdecoder-master/scripts/training/train-model.perl -external-bin-dir ../mosesdecoder-master/tools " +
                                      "--root-dir /normapi/user/" + mainName + "/training --corpus /normapi/user/" + mainName + "/corpus/" + mainName + " --f " + sourceName + " --e " + targetName + " " +
                                      "--lm 0:3:/normapi/user/" + mainName + "/training/lm/" + mainName + "." + targetName + ".lm:0"; 

                System.out.println("\nCopy and Paste the command below on the Cygwin command prompt.");
                System.out.println("(right-click the Cygwin command prompt > click edit > click paste > wait > exit Cygwin)");
                System.out.println("---------------------------------------------------------------------------------------");
                System.out.println(genCommand);
                System.out.println("---------------------------------------------------------------------------------------");
                System.out.println("Note: Set the configuration file (Moses.ini) to use the newly trained model!");
                System.out.println("Directory: " + belbeDexDirectory + "user\\" + mainName + "\\training\\model\\Moses.ini \n");
                
                Process child = Runtime.getRuntime().exec(command);
                InputStream in = child.getInputStream();                  
                int ch;

                while ((ch = in.read()) != -1) {
                    System.out.print((char) ch);
                }                         
            } catch (IOException e){}
        }       
    }
    
    /**
     * Appends the source file to the built-in shortcut corpus and the target file to the
     * normalized corpus, each by copying old content plus new lines into temp and back, then
     * rebuilds the language model from the enlarged normalized corpus, deletes earlier training
     * output and prints a retraining command. Line n of one corpus pairs with line n of the other,
     * so both inputs need the same number of lines.
     */
    public static void train_append(String sourceFilePath, String targetFilePath) {
        if (!"".equals(sourceFilePath) && !"".equals(targetFilePath)) {
            try {           
                PrintWriter out = new PrintWriter(belbeDexDirectory + "temp");
                BufferedReader reader = new BufferedReader(new FileReader(belbeDexDirectory + "norm\\corpus\\norm.shortcut"));
                String line;

                while ((line = reader.readLine()) != null) {
                    String writeEntry = line.trim();
                    out.append(writeEntry + "\n");
                }
                reader.close();

                reader = new BufferedReader(new FileReader(sourceFilePath));

                while ((line = reader.readLine()) != null) {
                    String writeEntry = line.trim();
                    out.append(writeEntry + "\n");
                }
                reader.close();

                out.close();
                // Rewrites the shortcut corpus only after temp is closed; the writer empties the
                // corpus first.
                out = new PrintWriter(belbeDexDirectory + "norm\\corpus\\norm.shortcut");
                reader = new BufferedReader(new FileReader(belbeDexDirectory + "temp"));

                while ((line = reader.readLine()) != null) {
                    String writeEntry = line.trim();
                    out.append(writeEntry + "\n");
                }
                reader.close();

                out.close();
                // temp is reused for the second corpus; opening it again empties it, which is why
                // the shortcut copy-back has to finish before this line.
                out = new PrintWriter(belbeDexDirectory + "temp");
                reader = new BufferedReader(new FileReader(belbeDexDirectory + "norm\\corpus\\norm.normalized"));

                while ((line = reader.readLine()) != null) {
                    String writeEntry = line.trim();
                    out.append(writeEntry + "\n");
                }
                reader.close();

                reader = new BufferedReader(new FileReader(targetFilePath));

                while ((line = reader.readLine()) != null) {
                    String writeEntry = line.trim();
                    out.append(writeEntry + "\n");
                }
                reader.close();

                out.close();                
                out = new PrintWriter(belbeDexDirectory + "norm\\corpus\\norm.normalized");
                reader = new BufferedReader(new FileReader(belbeDexDirectory + "temp"));

                while ((line = reader.readLine()) != null) {
                    String writeEntry = line.trim();
                    out.append(writeEntry + "\n");
                }
                reader.close();

                out.close();
                
                // Overwrites the previous language model with one built from the whole normalized
                // corpus, old and new lines together.
                createLM(belbeDexDirectory + "norm\\corpus\\norm.normalized", belbeDexDirectory + "norm\\training\\lm\\norm.normalized.lm");
                
                // The four removals are chained with &&, so once one fails, for example because
                // its folder is already missing, the remaining ones are skipped; start runs them
                // in a separate window without waiting.
                String command = "cmd /c start cmd.exe /C \"rmdir " + belbeDexDirectory + "norm\\training\\corpus /s /q " +
                                 "&& rmdir " + belbeDexDirectory + "norm\\training\\giza.normalized-shortcut /s /q " + 
                                 "&& rmdir " + belbeDexDirectory + "norm\\training\\giza.shortcut-normalized /s /q " +
                                 "&& rmdir " + belbeDexDirectory + "norm\\training\\model /s /q\"";
                Process child = Runtime.getRuntime().exec(command);
                InputStream in = child.getInputStream();                  
                int ch;

                while ((ch = in.read()) != -1) {
                    System.out.print((char) ch);
                }
                
                String cygwinCommand = "cmd /c start C:\\cygwin\\Cygwin.bat /C \"\"";
                // The corpus prefix norm and the languages shortcut and normalized match the
                // norm.shortcut and norm.normalized files extended above.
                String genCommand =  "cd /normapi \n" +
                                     "../mosesdecoder-master/scripts/training/train-model.perl -external-bin-dir ../mosesdecoder-master/tools " +
                                     "--root-dir /normapi/norm/training --corpus /normapi/norm/corpus/norm --f shortcut --e normalized " +
                                     "--lm 0:3:/normapi/norm/training/lm/norm.normalized.lm:0";                

                System.out.println("\nCopy and Paste the command below on the Cygwin command prompt.");
                System.out.println("(right-click the Cygwin command prompt > click edit > click paste > wait > exit Cygwin)");
                System.out.println("---------------------------------------------------------------------------------------");
                System.out.println(genCommand);
                System.out.println("---------------------------------------------------------------------------------------");
                
                Process cygwinChild = Runtime.getRuntime().exec(cygwinCommand);
                InputStream cygwinIn = cygwinChild.getInputStream();                  
                int cygwinCh;

                while ((cygwinCh = cygwinIn.read()) != -1) {
                    System.out.print((char) cygwinCh);
                }                              
            } catch (IOException e){}        
        }  
    }

    
    /**
     * Runs ngram-count on the target text to write an order 3 model to lmFilePath; with no
     * directory set, relative paths resolve against the JVM's current directory. Empty paths skip
     * the call, and a failure to start the tool is ignored.
     */
    public static void createLM(String targetFilePath, String lmFilePath) {
        // create language model  
        if(!"".equals(targetFilePath) && !"".equals(lmFilePath)) {
            try {
                ProcessBuilder builder = new ProcessBuilder("ngram-count", "-text", targetFilePath, "-lm", lmFilePath, "-order", "3");
                runCommand(builder);
            } catch (IOException e){}            
        }
    } 
                 
    /**
     * For each input line, strips punctuation, splits on whitespace, and replaces every token with
     * one output picked at random from all dictionary entries whose input matches it, or keeps the
     * token when none match; one output line is written per input line. The dictionary file is
     * parsed again for every input line.
     */
    public static void dictionarySubstitution_File(String filePathIn, String filePathOut) {        
        ArrayList<String> OutputArray = new ArrayList<>();
        // min and max bound the random index: max rises by one per match from -1, so k matches
        // give indexes 0 to k-1.
        int min = 0;
        int max = -1;
        int randomValue;
        // ctr counts tokens over the whole file and is not reset per line, so from the second line
        // on even the first token gets a leading space; the trim before writing removes it.
        int ctr = 1;
        String token;
        String shortcutText;
        String normalizedText = "";
        BufferedReader reader = null;        
       
        if (!"".equals(filePathIn) && !"".equals(filePathOut)) {
            try {
                File file = new File(filePathIn);          
                reader = new BufferedReader(new FileReader(file));               
                PrintWriter out = new PrintWriter(filePathOut);
                String line;

                while ((line = reader.readLine()) != null) {
                    shortcutText = line;
                    normalizedText = "";
                    // Keeps ASCII letters, digits, underscore, whitespace, apostrophes and hyphens
                    // and removes everything else: "u r gr8!!" becomes "u r gr8", and "café"
                    // becomes "caf" because \w here covers ASCII letters only.
                    shortcutText = shortcutText.replaceAll("[^\\w\\s'-]", "");

                    try {
                        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                        // External entities are switched off, so a DOCTYPE in the dictionary
                        // cannot make the parser load other files.
                        docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                        // If parsing fails, the error is caught below and the line is written
                        // empty, so the output keeps one line per input line.
                        Document doc = docBuilder.parse (new File(dictionaryName));
                        doc.getDocumentElement().normalize();
                        NodeList entryList = doc.getElementsByTagName("entry");

                        StringTokenizer ST = new StringTokenizer(shortcutText);

                        while(ST.hasMoreTokens()) {
                            token = ST.nextToken();

                            // Every entry is checked for every token. An entry lacking its input
                            // or output element, or with an empty input, throws
                            // NullPointerException; the Throwable handler below then ends the
                            // line, and only the tokens done so far are written.
                            for(int i = 0; i < entryList.getLength(); i++) {
                                Node entryNode = entryList.item(i);

                                if(entryNode.getNodeType() == Node.ELEMENT_NODE) {
                                    Element entryElement = (Element)entryNode;
                                    NodeList inputList = entryElement.getElementsByTagName("input");
                                    Element inputElement = (Element)inputList.item(0);
                                    NodeList textInput = inputElement.getChildNodes();
                                    NodeList outputList = entryElement.getElementsByTagName("output");
                                    Element outputElement = (Element)outputList.item(0);
                                    NodeList textOutput = outputElement.getChildNodes();

                                    // Matching ignores case and spaces around the dictionary
                                    // input: "GR8" matches an entry whose input is " gr8 ". The
                                    // output's own case is kept.
                                    if (token.equalsIgnoreCase(textInput.item(0).getNodeValue().trim())) {
                                        // Duplicate entries each add their output, weighting the
                                        // draw: two entries mapping gr8 to great and one to grate
                                        // give great with probability 2/3.
                                        OutputArray.add(textOutput.item(0).getNodeValue().trim());                                    
                                        max++;
                                    }
                                }
                            }

                            if(!(OutputArray.isEmpty()) && ctr == 1) {
                                // Math.random() is in [0, 1), so scaling by max + 1 and truncating
                                // gives a whole index from 0 to max; with three matches, 0.7 * 3 =
                                // 2.1 picks index 2.
                                randomValue = min + (int)(Math.random() * ((max - min) + 1));
                                normalizedText += OutputArray.get(randomValue);
                            }
                            else if(!(OutputArray.isEmpty()) && ctr > 1) {
                                randomValue = min + (int)(Math.random() * ((max - min) + 1));
                                normalizedText += " " + OutputArray.get(randomValue);
                            }
                            else if(ctr == 1) {
                                normalizedText += token;                           
                            }
                            else {
                                normalizedText += " " + token;
                            }

                            // Reset per token so the next token's draw uses only its own matches.
                            OutputArray.clear();
                            max = -1;
                            ctr++;
                        }
                    } catch (SAXParseException err) {
                        // Parse errors report the dictionary's line and file; the loop then goes
                        // on with the next input line.
                        System.out.println("** Parsing error, line " + err.getLineNumber() + ", uri " + err.getSystemId());
                        System.out.println(" " + err.getMessage());
                    } catch (SAXException e) {
                        Exception x = e.getException();
                        ((x == null) ? e : x) .printStackTrace();
                    } catch (Throwable t) {
                        // Catches everything else too, including the parser configuration
                        // exception from setFeature and runtime exceptions from malformed entries;
                        // each is printed and processing goes on.
                        t.printStackTrace();
                    }

                    // A line left with no tokens after filtering is written as an empty line.
                    normalizedText = normalizedText.trim();
                    out.append(normalizedText + "\n");
                } 

                out.close();
            } catch (IOException e) {
                // An I/O error on the input or output file stops the remaining lines and is
                // printed.
                e.printStackTrace();
            } finally {
                try {
                    // The reader is closed here whether the loop finished or failed.
                    if (reader != null)
                        reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }  
    
    /**
     * Same filtering and random choice as dictionarySubstitution_File, for one string; the
     * dictionary is parsed once per call. ctr starts at 1 for each call, so no leading space
     * appears and no trim is needed; input with no tokens after filtering returns "".
     */
    public static String dictionarySubstitution_Text(String shortcutText) {        
        ArrayList<String> OutputArray = new ArrayList<>();
        int min = 0;
        int max = -1;
        int randomValue;
        int ctr = 1;
        String token;
        String normalizedText = "";
       
                shortcutText = shortcutText.replaceAll("[^\\w\\s'-]", "");

                try {
                    DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                    docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                    Document doc = docBuilder.parse (new File(dictionaryName));
                    doc.getDocumentElement().normalize();
                    NodeList entryList = doc.getElementsByTagName("entry");

                    StringTokenizer ST = new StringTokenizer(shortcutText);

                    while(ST.hasMoreTokens()) {
                        token = ST.nextToken();

                        // As in the file variant, a malformed entry ends the scan and the text
                        // built so far is returned.
                        for(int i = 0; i < entryList.getLength(); i++) {
                            Node entryNode = entryList.item(i);

                            if(entryNode.getNodeType() == Node.ELEMENT_NODE) {
                                Element entryElement = (Element)entryNode;
                                NodeList inputList = entryElement.getElementsByTagName("input");
                                Element inputElement = (Element)inputList.item(0);
                                NodeList textInput = inputElement.getChildNodes();
                                NodeList outputList = entryElement.getElementsByTagName("output");
                                Element outputElement = (Element)outputList.item(0);
                                NodeList textOutput = outputElement.getChildNodes();

                                if (token.equalsIgnoreCase(textInput.item(0).getNodeValue().trim())) {
                                    OutputArray.add(textOutput.item(0).getNodeValue().trim());                                    
                                    max++;
                                }
                            }
                        }

                        if(!(OutputArray.isEmpty()) && ctr == 1) {
                            randomValue = min + (int)(Math.random() * ((max - min) + 1));
                            normalizedText += OutputArray.get(randomValue);
                        }
                        else if(!(OutputArray.isEmpty()) && ctr > 1) {
                            randomValue = min + (int)(Math.random() * ((max - min) + 1));
                            normalizedText += " " + OutputArray.get(randomValue);
                        }
                        else if(ctr == 1) {
                            normalizedText += token;                           
                        }
                        else {
                            normalizedText += " " + token;
                        }

                        OutputArray.clear();
                        max = -1;
                        ctr++;
                    }
                } catch (SAXParseException err) {
                    System.out.println("** Parsing error, line " + err.getLineNumber() + ", uri " + err.getSystemId());
                    System.out.println(" " + err.getMessage());
                } catch (SAXException e) {
                    Exception x = e.getException();
                    ((x == null) ? e : x) .printStackTrace();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
        // Either the fully substituted text, the part built before an error, or "" when the
        // dictionary could not be read.
        return normalizedText;        
    }  
   
    /**
     * Runs the decoder with filePathIn on standard input and its output redirected to a file
     * chosen by first; it returns after the decoder exits.
     */
    public static void statisticalMachineTranslation_File (String filePathIn, boolean first) {
        if (!"".equals(filePathIn)) {            
            try {
                File workingDirectory = new File("C:\\cygwin\\normapi");
                ProcessBuilder builder = new ProcessBuilder("C:\\cygwin\\mosesdecoder-master\\bin\\moses",
                        "-f", configurationFile, "-dl", "0");
                builder.directory(workingDirectory);
                builder.redirectInput(resolveIn(workingDirectory, filePathIn));
                
                // true when another step will read the result from dump; false when the decoder's
                // output is final and goes to outFilePath.
                if (first) {
                    builder.redirectOutput(resolveIn(workingDirectory, belbeDexDirectory + "dump"));
                } else {
                    builder.redirectOutput(resolveIn(workingDirectory, outFilePath));
                }
                
                runCommand(builder);
            } catch (IOException e){
                e.printStackTrace();
            }          
        }
    } 
    
    /**
     * Filters the text, writes it as one line to temp, runs the decoder from temp into dump, and
     * returns the first line of dump; returns "" if the decoder writes nothing or any I/O step
     * fails.
     */
    public static String statisticalMachineTranslation_Text(String shortcutText) {
        String normalizedText = "";
        
        shortcutText = shortcutText.replaceAll("[^\\w\\s'-]", "");
        
        try {
            PrintWriter out = new PrintWriter(belbeDexDirectory + "temp");       
            // Line breaks inside the text survive both the filter and the trim, so temp may hold
            // several lines; only the first line of dump is returned.
            shortcutText = shortcutText.trim();
            out.append(shortcutText + "\n");
            out.close();  
            
            File workingDirectory = new File("C:\\cygwin\\normapi");
            ProcessBuilder builder = new ProcessBuilder("C:\\cygwin\\mosesdecoder-master\\bin\\moses",
                    "-f", configurationFile, "-dl", "0");
            builder.directory(workingDirectory);
            // "temp" resolves inside the fixed working directory, while it was written at
            // belbeDexDirectory plus "temp" above; both name the same file only while
            // belbeDexDirectory is that folder.
            builder.redirectInput(resolveIn(workingDirectory, "temp"));
            builder.redirectOutput(resolveIn(workingDirectory, "dump"));
            runCommand(builder);
            
            BufferedReader reader = new BufferedReader(new FileReader(belbeDexDirectory + "dump"));
            String line;
            
            // Only the first line is kept; an empty dump leaves the result "".
            if ((line = reader.readLine()) != null) {
                normalizedText = line;
            }                   
            reader.close();
        } catch (IOException e){
            e.printStackTrace();
        }
               
        return normalizedText;
    } 
}
