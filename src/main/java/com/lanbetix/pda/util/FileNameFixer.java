package com.lanbetix.pda.util;

import com.lanbetix.pda.CollectionUtils.IMapper;
import com.lanbetix.pda.CollectionUtils.MappedIterable;

import java.io.File;
import java.util.ArrayList;

/**
 * A class for transforming file and folder names. 
 * 
 * The filenames are passed through a sequence of transformations.
 * A transformation is any object that implements the IMapper
 * generic with String as both type parameters.
 * Transformations are added by the chainable front-end methods below.
 * 
 * For example:
 *  FileNameFixer fixer = new FileNameFixer().prefixPath("drawers").
 *                                            chopSuffix(".a").
 *                                            dos2unix().
 *                                            addExtension("out");
 * which will cause the transformations to be executed in the following sequence:
 * 		prefixPath => chopSuffix => dos2unix => addExtension    
 * on all file names that are passed.
 * 
 * The transformation-invoking method is getFixedName(...) which accepts a 
 * File or a String and returns a String.
 * 
 * Transformations can also be invoked using lists of files/string-filenames.
 * (see the last public methods at the end of this class), or views which
 * expose the transformations as IMappers:
 * 		[ String -> String, String -> File, File -> String, File -> File ]
 */
public class FileNameFixer implements IMapper<File,File> {
	
	
	
	
	
	/**
	 * The ordered list of String transformations.
	 */
	protected ArrayList<IMapper<String,String>> m_fixerSequence =
			new ArrayList<IMapper<String, String>>();
	
	//////////////////////////////////////////////////////////////////////
	//		Inner classes providing canned fixer transformations
	//////////////////////////////////////////////////////////////////////
	
	/**
	 * A transform that chops the suffix of a string if it matches any string
	 * specified in the constructor.
	 */
	public static class SuffixChopper implements IMapper<String, String> {
		private String[] m_origSuffixes;

		public SuffixChopper(String... suffixes) {
			m_origSuffixes = suffixes;
		}
		
		@Override
		public String map(String orig) {
			// The first matching suffix wins and only one is chopped, so list longer suffixes
			// first. With ".gz", ".tar.gz" the name "a.tar.gz" becomes "a.tar". An empty suffix
			// matches every name and leaves it unchanged.
			for (String s : m_origSuffixes) {
				if (orig.endsWith(s)) {
					return orig.substring(0,orig.length() - s.length());
				}
			}
			return orig;
		}
	}
	
	/**
	 * A transform that chops the prefix of a string if it matches any 
	 * one of the strings specified in the constructor. 
	 * If none of the strings match, the string is unchanged. 
	 */
	public static class PrefixChopper implements IMapper<String, String> {
		private String[] m_prefixes;

		public PrefixChopper(String... preFixes) {
			m_prefixes = preFixes;
		}
		
		@Override
		public String map(String orig) {
			// The first matching prefix wins. A prefix "ab" listed after "a" is never tried on
			// names that start with "ab".
			for (String p : m_prefixes) {
				if (orig.startsWith(p)) {
					// start immediate after p 
					return orig.substring(p.length());
				}
			}
			return orig;
		}
	}

	/**
	 * A transform that replaces the suffix with a new suffix.
	 */
	public static class SuffixReplacer implements IMapper<String, String> {
		private String[] m_origSuffixes;
		private String   m_newSuffix;
		
		public SuffixReplacer(String newSuffix, String... origSuffixes) {
			m_newSuffix = newSuffix;
			m_origSuffixes = origSuffixes;
		}
		
		@Override
		public String map(String orig) {
			// For example, new suffix ".out" with original ".txt" turns "x.txt" into "x.out".
			// Names without a listed suffix pass through unchanged and do not gain the new suffix.
			for (String s : m_origSuffixes) {
				if (orig.endsWith(s)) {
					String chopped = orig.substring(0,orig.length() - s.length());
					return chopped+m_newSuffix;
				}
			}
			return orig;
		}
	}
	
	/**
	 * A transform that replaces the prefix with a new prefix.
	 */
	public static class PrefixReplacer implements IMapper<String, String> {
		private String[] m_origPrefixes;
		private String   m_newPrefix;
		
		public PrefixReplacer(String newPrefix, String... origPrefixes) {
			m_origPrefixes = origPrefixes;
			m_newPrefix    = newPrefix == null ? "" : newPrefix; // null means ""
		}
		
		@Override
		public String map(String orig) {
			for (String p : m_origPrefixes) {
				if (orig.startsWith(p)) {
					return m_newPrefix+orig.substring(p.length());
				}
			}
			return orig;
		}
	}

	/**
	 * A transform that adds a suffix.
	 */
	public static class SuffixAdder implements IMapper<String, String> {
		private String m_suffix;
		
		public SuffixAdder(String suffix) {
			m_suffix = suffix;
		}
		
		@Override
		public String map(String orig) {
			return orig + m_suffix;
		}
	}
	
	/**
	 * A transform that adds a prefix.
	 */
	public static class PrefixAdder implements IMapper<String, String> {
		private String m_prefix;
		
		public PrefixAdder(String suffix) {
			m_prefix = suffix;
		}
		
		@Override
		public String map(String orig) {
			return m_prefix + orig;
		}
	}
	
	/**
	 * Converts forward slash characters to backward slash; used for 
	 * translating unix pathnames to dos pathnames.
	 */
	public static class FileSepDOS implements IMapper<String, String> {
		@Override
		public String map(String filename) {
			// Both arguments are regular expressions. The replacement needs "\\\\" to produce one
			// literal backslash, since a lone backslash is an escape in replacement strings.
			return filename.replaceAll("/", "\\\\");
		}
	}
	
	/**
	 * Converts backward slash characters to forward slash.
	 */
	public static class FileSepUnix implements IMapper<String, String> {
		@Override
		public String map(String filename) {
			// The pattern "\\\\" is the regex for a single backslash.
			return filename.replaceAll("\\\\", "/");
		}
	}
	
	
	/**
	 * Purely for readability, this transform replaces the filename with its
	 * parent directory name.
	 */
	public static class DirectoryName implements IMapper<String, String> {
		@Override
		public String map(String filename) {
			// File.getParent returns null for a name with no separator, e.g. "thing.txt", and
			// later transforms in the chain then receive null.
			return new File(filename).getParent();
		}
	}
	
	
	/**
	 * Purely for readability, this transform chops the parent directory names 
	 * and any known suffixes from a pathname. For example: 
	 * /that/there/thing.txt would become thing.txt ( or "thing" if ".txt" is a
	 * chopped suffix).
	 */
	public static class BaseName extends SuffixChopper { 
		
		public BaseName() {
			this(new String[0]);
		}
		
		/**
		 * @param suffixes A list of suffixes to remove from the pathname after chopping parents.
		 */
		public BaseName(String... suffixes) {
			super(suffixes);
		}
		
		@Override
		public String map(String filename) {
			// File.getName splits on the platform separator, so on non-Windows systems a backslash
			// path should pass through dos2unix first. Suffixes are chopped from the last path
			// component only.
			return super.map(new File(filename).getName());
		}
	}
	
	//////////////////////////////////////////////////////////////////////
	//		Construction of fixer sequence
	//////////////////////////////////////////////////////////////////////
	
	public FileNameFixer() {
		// nothing to do
	}

	/**
	 * Add a transform that will replace any filenames that start with one of 
	 * origPrefix's with newPrefix. Use replacePrefix(null, "some string")
	 * to remove the prefix, leaving the suffix intact.
	 * @param newPrefix
	 * @param origPrefix
	 * @return
	 */
	public FileNameFixer replacePrefix(String newPrefix, String... origPrefix) {
		// Transforms run in the order they are added, so the position of each call in the chain
		// changes the result.
		m_fixerSequence.add(new PrefixReplacer(newPrefix, origPrefix));
		return this;
	}

	/**
	 * Add a transform that will replace any trailing 'origSuffix' with
	 * 'newSuffix'
	 * @param newSuffix
	 * @param origSuffix
	 * @return
	 */
	public FileNameFixer replaceSuffix(String newSuffix, String... origSuffix) {
		m_fixerSequence.add(new SuffixReplacer(newSuffix, origSuffix));
		return this;
	}

	/**
	 * Add a transform that will chop any given prefixes. If none of 'prefixes' 
	 * match the file name is unchanged.
	 * @param prefixes a list of prefixes
	 * @return 
	 */
	public FileNameFixer chopPrefix(String... prefixes) {
		m_fixerSequence.add(new PrefixChopper(prefixes));
		return this;
	}
	
	/**
	 * Drops the parent directories, then chops the first matching suffix, if any.
	 */
	public FileNameFixer basename(String... suffixes) {
		m_fixerSequence.add(new BaseName(suffixes));
		return this;
	}
	
	/**
	 * Add a transform that chops the suffixes given. If none of the suffixes match,
	 * the file name is unchanged.
	 * @param suffixes a list of suffixes
	 * @return
	 */
	public FileNameFixer chopSuffix(String... suffixes) {
		m_fixerSequence.add(new SuffixChopper(suffixes));
		return this;
	}
	
	public FileNameFixer addChild(String childname) {
		// Always joins with '/'. Add unix2dos after this call if backslashes are wanted.
		m_fixerSequence.add(new SuffixAdder("/"+childname));
		return this;
	}
	
	public FileNameFixer addSuffix(String suffix) {
		m_fixerSequence.add(new SuffixAdder(suffix));
		return this;
	}
	
	public FileNameFixer addExtension(String extension) {
		// A dot is inserted: addExtension("out") turns "a" into "a.out", while addSuffix("out")
		// would give "aout".
		m_fixerSequence.add(new SuffixAdder("."+extension));
		return this;
	}

	/**
	 * Despite the getter-style name, this appends a transform and returns this fixer. Each name is
	 * then replaced by its parent directory.
	 */
	public FileNameFixer getParent() {
		m_fixerSequence.add(new DirectoryName());
		return this;
	}
	
	/**
	 * Add a transform that will prepend 'path' to every filename passed.
	 * No file-separator is inserted.
	 */
	public FileNameFixer prefixPath(String path) {
		m_fixerSequence.add(new PrefixAdder(path));
		return this;
	}
	
	/**
	 * Add a transform that will convert every '/' into a '\'
	 * @return
	 */
	public FileNameFixer unix2dos() {
		m_fixerSequence.add(new FileSepDOS());
		return this;
	}
	
	/**
	 * Add a transform that will convert every '\' into a '/'
	 * @return
	 */
	public FileNameFixer dos2unix() {
		m_fixerSequence.add(new FileSepUnix());
		return this;
	}
	
	//////////////////////////////////////////////////////////////////////
	//		Methods for transforming String/File filenames
	//////////////////////////////////////////////////////////////////////
	
	/**
	 * Transform a filename according to this FileFixer instance. Note
	 * the original file remains unchanged.
	 * @param filename Name of filename to (virtually) transform
	 * @return
	 */
	public String getFixedName(String filename) {
		String result = filename;
		// Each transform receives the previous one's output. With no transforms, the input is
		// returned unchanged.
		for (IMapper<String,String> mapper : m_fixerSequence) {
			result = mapper.map(result);
		}
		return result;
	}
	
	/**
	 * Return a String representation of the transformed file name.
	 * @param file A file whose pathname will be mapped.
	 * @return
	 */
	public String getFixedName(File file) {
		// Uses the path as given, not an absolute path.
		String filename = file.getPath();
		return getFixedName(filename);
	}
	
	/** 
	 * Return a File object from a well-formed file pathname
	 * whose name is transformed by this FileNameFixer.
	 * No file reading or writing of the filename occurs. 
	 * The initial file object remains unchanged.
	 */
	public File getFixedFile(String filename) {
		return new File(getFixedName(filename));
	}
	
	/**
	 * Return a File object whose name is transformed by this FileNameFixer. 
	 * No file reading or writing occurs. The initial file object
	 * remains unchanged.
	 * @param file The file to map
	 */
	public File getFixedFile(File file) {
		return new File(getFixedName(file));
	}
	
	//////////////////////////////////////////////////////////////////////////////////////	
	//   Construction of IMappers (adapters) bridging String/File inputs and outputs 


	/**
	 * Return a mapper of String pathnames, in which 
	 * each String name is transformed by this FileNameFixer. 
	 * No file reading or writing occurs.
	 * @return mapper from String pathnames to transformed String pathnames
	 */
	public IMapper<String,String> getString2StringView() {
		// The view calls back into this fixer on every map, so transforms added after the view is
		// created also apply to it.
		return new IMapper<String,String>() {
			@Override
			public String map(String name) {
				return getFixedName(name);
			}
		};
	}
	
	/**
	 * Return a mapper from File objects to their transformed pathnames.
	 * @return
	 */
	public IMapper<File,String> getFile2StringView() {
		return new IMapper<File,String>() {
			@Override
			public String map(File f) {
				return getFixedName(f);
			}
		};
	}
	
	/**
	 * Return a mapper from well-formed file pathnames to File objects
	 * whose names are transformed by this FileNameFixer.
	 * No file reading or writing of the filename occurs. 
	 */
	public IMapper<String,File> getString2FileView() {
		return new IMapper<String, File>() {
			@Override
			public File map(String name) {
				return getFixedFile(name);
			}
		};
	}
	
	/**
	 * Returns this FileNameFixer, which maps File objects to transformed File objects.
	 * @return
	 */
	public IMapper<File,File> getFile2FileView() {
		// This fixer is itself the File-to-File mapper, so no wrapper is needed.
		return this;
	}
	
	/**
	 * IMapper<File,File> implementation - implemented for generality
	 * and convenience.
	 */
	@Override
	public File map(File f) {
		return getFixedFile(f);
	}
	

	//////////////////////////////////////////////////////////////////////
	//		Methods for transforming collections of String/File filenames
	//////////////////////////////////////////////////////////////////////


	/**
	 * Return a mapping of String objects (e.g., pathnames), in which 
	 * each String name is transformed by this FileNameFixer. 
	 * No file reading or writing occurs. The initial file object
	 * remains unchanged.
	 * @param names Iterable of String pathnames
	 * @return Iteration of transformed String pathnames
	 */
	public Iterable<String> strings2Strings(Iterable<String> names) {
		Iterable<String> result = new MappedIterable<String,String>(names, getString2StringView());
		return result;
	}
	
	/** 
	 * Return a mapping of String objects (e.g., pathnames) to File objects,
	 * in which each String name is transformed by this FileNameFixer. 
	 * No file reading or writing occurs.
	 * @param names Iterable of String pathnames
	 * @return Iteration of Files with transformed pathnames
	 */
	public Iterable<File> strings2Files(Iterable<String> names) {
		Iterable<File> result = new MappedIterable<String,File>(names, getString2FileView());
		return result;
	}
	
	/**
	 * Return a mapping of File objects to transformed filenames.
	 * No file reading or writing occurs.
	 */
	public Iterable<String> files2Strings(Iterable<File> files) {
		Iterable<String> result = new MappedIterable<File,String>(files, getFile2StringView());
		return result;
	}
	
	/**
	 * Return a mapping of File objects to Files with transformed filenames.
	 * No file reading or writing occurs and input files 
	 * remain unchanged.
	 */
	public Iterable<File> files2Files(Iterable<File> files) {
		Iterable<File> result = new MappedIterable<File,File>(files, getFile2FileView());
		return result;
	}

}
