import java.io.File;

import belbedex.BelbeDex;

// Prints the text given on the command line normalized by BelbeDex's default pipeline.
public class Normalize {
    public static void main(String[] args) {
        // The folder the tools run in; on Windows this gives the default C:\cygwin\normapi\.
        String directory = new File("C:\\cygwin\\normapi").getAbsolutePath() + File.separator;
        BelbeDex.belbeDexDirectory = directory;
        BelbeDex.outFilePath = directory + "normAPIout";
        BelbeDex.setDictionary(directory + "norm\\dictionary\\WordDictionary.xml");
        BelbeDex.setConfigurationFile(directory + "norm\\training\\model\\moses.ini");
        System.out.println(BelbeDex.normalize_Text(String.join(" ", args)));
    }
}
