/*
 * Provides a stateful cursor over a server's file tree for a checking DSL. Folder navigation moves
 * a current folder away from a fixed root, and relative names resolve against that current folder.
 * One text source, either a plain file or an archive entry, is held as UTF-8 lines. The
 * line-search methods share a found-line index and resume just after the last hit, so chained
 * calls walk forward through the file. Opening a file or calling resetStringFinder restarts the
 * search at the top. Failed checks throw DSL exceptions instead of returning booleans.
 */
package com.talnolio.serversetup.investigator.dsl.impl;

import com.talnolio.serversetup.investigator.assertions.Assertion;
import com.talnolio.serversetup.investigator.dsl.OperatingSystem;
import com.talnolio.serversetup.investigator.dsl.ServerDSLContext;
import com.talnolio.serversetup.investigator.dsl.exceptions.ConditionIsFalseException;
import com.talnolio.serversetup.investigator.dsl.exceptions.NotFoundException;
import com.talnolio.serversetup.investigator.dsl.exceptions.ServerSetupDSLException;
import com.talnolio.serversetup.investigator.dsl.exceptions.StringNotFoundException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.zeroturnaround.jrebel.client.common.EnvironmentUtil;

/**
 * The implementation of the ServerDSLContext
 */
public class ServerDSLContextImpl implements ServerDSLContext {

	
	/**
	 * Fixed at construction; reset and backToRootFolder return the current folder to it.
	 */
	private final File rootFolder;
	/**
	 * Base for every relative or wildcard name; only gotoFolder, reset and backToRootFolder change
	 * it.
	 */
	private File currentFolder;
	/**
	 * For an archive entry this holds the archive itself, not the entry.
	 */
	private File currentOpenedTextFile;
	/**
	 * Null means nothing is open; the line-search methods and getFoundString throw in that state.
	 */
	private List<String> loadedTextFile;
	private int foundStringIndex = -1;
	
	/**
	 * Used both to decode opened files and to re-encode the joined lines before XML parsing.
	 */
	private static Charset UTF8 = Charset.forName("UTF8");

    /**
     * When non-null, getOS and isOperatingSystem use it and skip EnvironmentUtil detection.
     */
    private OperatingSystem directDefinedOperationgSystem;
	

    /**
     * A null root is rejected; navigation starts at the root.
     */
    public ServerDSLContextImpl(File rootFolder) {
    	Assertion.notNull(rootFolder);
		this.rootFolder = rootFolder;
		this.currentFolder = rootFolder;
	}
	

	/**
	 * Clears navigation, the loaded file and the search position; the explicitly set operating
	 * system is kept.
	 */
	public ServerDSLContext reset() {
		currentFolder = rootFolder;
		loadedTextFile = null;
		currentOpenedTextFile = null;
		foundStringIndex = -1;
		return this;
	}

    /**
     * Passing null brings back runtime detection.
     */
    public void setOperatingSystem(OperatingSystem os) {
        this.directDefinedOperationgSystem = os;
    }
    
    
    
    /**
     * Keeps the loaded lines but makes the next find call scan from the first line again.
     */
    public ServerDSLContext resetStringFinder() {
        foundStringIndex = -1;
        return this;
    }


    public void fail() {
        throw new ConditionIsFalseException("Failed");
    }

    /**
     * Returns null rather than throwing when a file is open but no line has matched since it was
     * opened or reset.
     */
    public String getFoundString() {
        if (loadedTextFile == null) {
            throw new IllegalStateException("There is not any opened file");
        }
        return (foundStringIndex < 0) ? null : (loadedTextFile.get(foundStringIndex));
    }

    /**
     * Splits at the first occurrence only, and the text after it is not trimmed; e.g. found line
     * "Version: 1.2" with ':' yields " 1.2". If the symbol is absent, the whole line is returned.
     */
    public String getStringPartAfterChar(char symbol) {
        String str = getFoundString();
        if (str == null) {
            throw new IllegalStateException("There is not any found string");
        }
        int index = str.indexOf(symbol);
        return (index < 0) ? str : str.substring(index + 1);
    }

    public String getTextForXPath(String xPath) {
        Assertion.notNull(xPath);
        
        // The document is parsed from the loaded lines (read as UTF-8) rejoined with '\n' and
        // encoded as UTF-8, not from the original file bytes.
        String string = getOpenedTextFileAsString();
        
        try {

            // Namespace awareness is off, so XPath expressions match prefixed element names
            // literally, as in "ns:item".
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(false);
            factory.setValidating(false);
            // These feature names are parser-specific; a parser that rejects them throws
            // ParserConfigurationException, which is ignored so parsing still goes ahead.
            try {
                // set no validation
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException ignored) {
            }

            DocumentBuilder docBuilder = factory.newDocumentBuilder();

            // resolve every external entity to empty content instead of loading it
            docBuilder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
                    return new InputSource(new StringReader(""));
                }
            });

            Document document = docBuilder.parse(new ByteArrayInputStream(string.getBytes(UTF8.name())));

            XPath path = XPathFactory.newInstance().newXPath();
            // Returns the string value of the first matching node; a path that matches nothing
            // gives an empty string, not an exception.
            return path.compile(xPath).evaluate(document);

        } catch (XPathExpressionException ex) {
            // Parse and expression errors become ConditionIsFalseException, so a malformed file
            // counts as a failed check; only parser configuration errors escape as
            // RuntimeException.
            throw new ConditionIsFalseException("Can't find xml node '" + xPath + "' or parse the file as xml");
        } catch (ParserConfigurationException ex) {
            throw new RuntimeException("Wrong parser configuration [" + xPath + ']', ex);
        } catch (SAXException ex) {
            throw new ConditionIsFalseException("Can't parse xml document [" + xPath + ']');
        } catch (IOException ex) {
            throw new ConditionIsFalseException("Can't parse xml document [" + xPath + ']');
        }
    }

    /**
     * Lines are trimmed and the name is the trimmed text before the first ':'; e.g. "Main-Class:
     * a.B" matches "Main-Class". Calling it again with the same name finds the next occurrence, or
     * throws if there is none after the current one.
     */
    public ServerDSLContext findManifestProperty(String manifestPropertyName) {
        Assertion.notNull(manifestPropertyName);

        if (loadedTextFile == null) {
            throw new IllegalStateException("Not opened text file");
        }

        // Starting after the previous hit lets calls chain down the file; a match moves the index,
        // while a miss leaves it unchanged and throws.
        for (int i = (foundStringIndex < 0) ? 0 : (foundStringIndex + 1); i < loadedTextFile.size(); i++) {
            String str = loadedTextFile.get(i).trim();

            if (str.length() == 0) {
                continue;
            }

            int delimiter = str.indexOf(':');
            if (delimiter >= 0) {
                String name = str.substring(0, delimiter).trim();
                if (manifestPropertyName.equals(name)) {
                    foundStringIndex = i;
                    return this;
                }
            }
        }
        throw new StringNotFoundException("Manifest property named '" + manifestPropertyName + "' is not found");
    }
    
    

    /**
     * Skips blank and '#' lines; only '=' is treated as the separator, so "port = 8080" matches
     * "port" but "port: 8080" does not.
     */
    public ServerDSLContext findProperty(String propertyName) {
        Assertion.notNull(propertyName);

        if (loadedTextFile == null) {
            throw new IllegalStateException("Not opened text file");
        }

        for (int i = (foundStringIndex < 0) ? 0 : (foundStringIndex + 1); i < loadedTextFile.size(); i++) {
            String str = loadedTextFile.get(i).trim();

            if (str.length() == 0) {
                continue;
            }

            if (str.startsWith("#")) {
                continue;
            }

            int delimiter = str.indexOf('=');
            if (delimiter >= 0) {
                String name = str.substring(0, delimiter).trim();
                if (propertyName.equals(name)) {
                    foundStringIndex = i;
                    return this;
                }
            }
        }
        throw new StringNotFoundException("Property named '" + propertyName + "' is not found");
    }
    
	/**
	 * Compares the raw, untrimmed line, so leading whitespace in the file must be part of the
	 * prefix.
	 */
	public ServerDSLContext findStringStartsWith(String stringStart) {
		Assertion.notNull(stringStart);
		
		// An empty prefix would match every line, so it is rejected up front.
		if(stringStart.length() == 0) {
			throw new IllegalArgumentException("Empty string can't be an argument");
		}
		
		if(loadedTextFile == null) {
			throw new IllegalStateException("Not opened text file");
		}
		
		for(int i = (foundStringIndex < 0)?0:(foundStringIndex+1); i<loadedTextFile.size(); i++) {
			String str = loadedTextFile.get(i);
			if(str.startsWith(stringStart)) {
				foundStringIndex = i;
				return this;
			}
		}		
		throw new StringNotFoundException("Not found any string starts with '" + stringStart + "'");
	}

	/**
	 * Compares the raw line; trailing whitespace in the file must be part of the suffix.
	 */
	public ServerDSLContext findStringEndsWith(String stringEnd) {
		Assertion.notNull(stringEnd);
		
		if(stringEnd.length() == 0) {
			throw new IllegalArgumentException("Empty string can't be an argument");
		}
		
		if(loadedTextFile == null) {
			throw new IllegalStateException("Not opened text file");
		}
		
		for(int i = (foundStringIndex < 0)?0:(foundStringIndex+1); i<loadedTextFile.size(); i++) {
			String str = loadedTextFile.get(i);
			if(str.endsWith(stringEnd)) {
				foundStringIndex = i;
				return this;
			}
		}		
		throw new StringNotFoundException("Not found any string ends with '" + stringEnd + "'");
	}

	/**
	 * Uses matches(), so the pattern has to cover the whole line, not just part of it.
	 */
	public ServerDSLContext findStringForPattern(Pattern pattern) {
		Assertion.notNull(pattern);
		
		if(loadedTextFile == null) {
			throw new IllegalStateException("Not opened text file");
		}
		
		for(int i = (foundStringIndex < 0)?0:(foundStringIndex+1); i<loadedTextFile.size(); i++) {
			String str = loadedTextFile.get(i);
			if(pattern.matcher(str).matches()) {
				foundStringIndex = i;
				return this;
			}
		}		
		throw new StringNotFoundException("Not found any string for pattern '" + pattern + "'");
	}

    /**
     * Every line, the last included, gets a '\n'; e.g. lines ["a","b"] give "a\nb\n". Original
     * line terminators are not kept.
     */
    public String getOpenedTextFileAsString() {
        if(loadedTextFile == null) {
            throw new IllegalStateException("There is not any loaded file");
        }

        StringBuilder builder = new StringBuilder(4 * 1024);
        for(String s: loadedTextFile) {
            builder.append(s).append('\n');
        }
        return builder.toString();
    }

	/**
	 * The found index is reset before the lookup, so a failed open still restarts the search. The
	 * previously loaded lines and opened file stay as they were, because they are only replaced
	 * after a successful read.
	 */
	public ServerDSLContext openTextFile(String file) {
		Assertion.notNull(file);
		
		foundStringIndex = -1;
		
		// The name may contain a wildcard, but it must then resolve to exactly one regular file in
		// the current folder.
		File theFile = findOnlyExistsFile(file, true);
		InputStream theFileInputStream = null;
		try {
			theFileInputStream = new BufferedInputStream(new FileInputStream(theFile), 16 * 1024);
			loadedTextFile = IOUtils.readLines(theFileInputStream, UTF8);
			currentOpenedTextFile = theFile;
		} catch (FileNotFoundException ex) {
			throw new NotFoundException("Can't find file [" + file + ']');
		} catch (Exception ex) {
			throw new RuntimeException("Unexpected file read exception [" + file + ']', ex);
		} finally {
			if(theFileInputStream != null) {
				IOUtils.closeQuietly(theFileInputStream);
			}
		}
		return this;
	}

	/**
	 * Expects "archive!entry", split at the first '!'; e.g. "lib/app.jar!META-INF/MANIFEST.MF"
	 * gives archive "lib/app.jar" and entry "META-INF/MANIFEST.MF". The entry name must match
	 * exactly.
	 */
	public ServerDSLContext openArchiveEntry(String file) {
		Assertion.notNull(file);
		
		foundStringIndex = -1;
		
		int entryNameIndex = file.indexOf('!');
		if(entryNameIndex < 0) {
			throw new IllegalArgumentException("Wrong format of an archive entry, it must use '!' as the separator [" + file + ']');
		}
		
		String fileName = file.substring(0, entryNameIndex);
		String entryName = file.substring(entryNameIndex + 1);
				
		File theFile = findOnlyExistsFile(fileName, true);
		InputStream theFileInputStream = null;
		try {
			theFileInputStream = new BufferedInputStream(new FileInputStream(theFile), 16 * 1024);
			// The factory detects the archive format from the stream's leading bytes, which needs
			// a stream that supports mark and reset; the BufferedInputStream provides this.
			final ArchiveInputStream archiveInputStream = new ArchiveStreamFactory().createArchiveInputStream(theFileInputStream); 
			
			// Set before the entry is searched for, so after a missing entry getOpenedFile still
			// reports this archive, while the loaded lines keep their previous contents.
			currentOpenedTextFile = theFile;
			ArchiveEntry entry;			
			while((entry = archiveInputStream.getNextEntry()) != null) {
				if(entry.isDirectory()) {
					continue;
				}
				if(entry.getName().equals(entryName)) {
					// The archive stream yields only the current entry's bytes here, so just that
					// entry is read.
					loadedTextFile = IOUtils.readLines(archiveInputStream, UTF8);
					return this;
				}
			}
			throw new NotFoundException(file);
		} catch (FileNotFoundException ex) {
			throw new NotFoundException(fileName);
		} catch (Exception ex) {
			// Lets DSL exceptions raised inside the try propagate unchanged instead of being
			// wrapped as an unexpected RuntimeException.
			if(ex instanceof ServerSetupDSLException) {
				throw (ServerSetupDSLException)ex;
			} else {
				throw new RuntimeException("Unexpected exception [" + file + ']', ex);
			}
		} finally {
			if(theFileInputStream != null) {
				IOUtils.closeQuietly(theFileInputStream);
			}
		}
	}

	/**
	 * Callers get a read-only view; null means no file is open, unlike getOpenedTextFileAsString,
	 * which throws.
	 */
	public List<String> getOpenedTextFile() {
		if(loadedTextFile == null) {
			return null;
		}
		return Collections.unmodifiableList(loadedTextFile);
	}

    public ServerDSLContext backToRootFolder() {
        currentFolder = rootFolder;
        return this;
    }

    
	/**
	 * Detection order is Linux, then Windows, then Mac; UNKNOWN is returned when none of these
	 * match.
	 */
	public OperatingSystem getOS() {
	    if(directDefinedOperationgSystem != null) {
	        return directDefinedOperationgSystem;
	    } else if(EnvironmentUtil.isLinux()) {
			return OperatingSystem.LINUX;
		} else if(EnvironmentUtil.isWindows()) {
			return OperatingSystem.WINDOWS;
		} else if(EnvironmentUtil.isMac()) {
			return OperatingSystem.MAC_OS;
		}
		return OperatingSystem.UNKNOWN;
	}



	/**
	 * With an explicit OS set, only an exact match passes, UNKNOWN included. Under detection,
	 * UNKNOWN always passes.
	 */
	public ServerDSLContext isOperatingSystem(OperatingSystem os) {	
		Assertion.notNull(os);
		
        if(directDefinedOperationgSystem != null) {
            if(directDefinedOperationgSystem != os) {
                throw new ConditionIsFalseException("It is not " + os);
            }
            return this;
        }

		switch(os) {
			case LINUX :
				if(!EnvironmentUtil.isLinux()) {
					throw new ConditionIsFalseException("It is not Linux");
				}
				break;
			case MAC_OS :
				if(!EnvironmentUtil.isMac()) {
					throw new ConditionIsFalseException("It is not MAC OS");
				}
				break;
			case WINDOWS :
				if(!EnvironmentUtil.isWindows()) {
					throw new ConditionIsFalseException("It is not WINDOWS");
				}
				break;
			case UNKNOWN :
				break; // do nothing
			default :
				throw new IllegalArgumentException("Detected unsupported OS entry");
		}
		return this;
	}

	/**
	 * Accepts a wildcard that resolves to exactly one folder; it does not change the current
	 * folder.
	 */
	public ServerDSLContext folderExists(String folderName) {
		Assertion.notNull(folderName);
		File theFolder = findOnlyExistsFile(folderName, false);
		
		if(!theFolder.isDirectory()) {
			throw new NotFoundException("Folder " + folderName + " doesn't exist");
		}
		return this;
	}

	/**
	 * Each name resolves against the folder reached by the previous name; e.g. ("conf", "tomcat*")
	 * enters conf, then the single folder in it that matches tomcat*. If a later step fails, the
	 * current folder stays at the last successful step.
	 */
	public ServerDSLContext gotoFolder(String... folderNames) {
		Assertion.notNulls((Object[])folderNames);
		
		for(String s: folderNames) {			
			File theNextFolder = findOnlyExistsFile(s, false);			
			currentFolder = theNextFolder;
		}
		return this;
	}

	/**
	 * Checks that the file exists in the current folder
	 * @param fileName - the file name, wildcards are not allowed
	 * @return this context
	 */
	public ServerDSLContext fileExists(String fileName) {
		Assertion.notNull(fileName);
		
		if(isWildCard(fileName)) {
			throw new IllegalArgumentException("The method doesn't support wildcards");
		}
		
		// exists() is also true for directories, so a folder with this name passes too.
		if(!(new File(currentFolder, fileName).exists())) {
			throw new ConditionIsFalseException("File " + fileName + " doesn't exist");
		}
		return this;
	}

	public File getRoot() {
		return rootFolder;
	}

	public File getCurrentFolder() {
		return currentFolder;
	}
	
	/**
	 * Only '*' and '?' count as wildcards.
	 */
	private static boolean isWildCard(String name) {
		return (name.indexOf('*') >= 0) || (name.indexOf('?') >= 0);
	}
	
	/**
	 * With selectFiles true only regular files qualify, otherwise only folders. A wildcard matches
	 * within the current folder only and needs exactly one hit: none throws NotFoundException,
	 * several throw ConditionIsFalseException. A plain name may contain separators and is resolved
	 * against the current folder.
	 */
	private File findOnlyExistsFile(String name, final boolean selectFiles) {
		if(isWildCard(name)) {
			FileFilter filter = new WildcardFileFilter(name) {
				private static final long serialVersionUID = -9192815128005030538L;

				@Override
	            public boolean accept(File dir, String name) {
	              // The name-only overload cannot check the entry type, so it rejects everything
	              // when files are wanted.
	              if (selectFiles) {
	                return false;
	              }
	              return super.accept(dir, name);
	            }

	            @Override
	            public boolean accept(File file) {
	              // The file-versus-folder check comes before the wildcard match, so a folder
	              // named like a wanted file is never counted.
	              if (selectFiles) {
	                if (file.isDirectory()) {
	                  return false;
	                }
	              } else {
	                if (!file.isDirectory()) {
	                  return false;
	                }
	              }
	              return super.accept(file);
	            }
			};
			
			File[] files = currentFolder.listFiles(filter);
			// listFiles returns null when the current folder is not a readable directory; this is
			// treated as no match.
			if(files == null) {
				files = new File[0];
			}
			
			switch(files.length) {
				case 0:
					throw new NotFoundException("File '" + name + "' is not found");
				case 1:
					return files[0];
				default:
					throw new ConditionIsFalseException("Detected a few files for '" + name + "'");
			}
		} else {
			File result = new File(currentFolder, name);
			if(selectFiles) {
				if(!result.isFile()) {
					throw new NotFoundException("File '" + result.getAbsolutePath() + "' is not found");
				}
			} else {
				if(!result.isDirectory()) {
					throw new NotFoundException("Folder '" + result.getAbsolutePath() + "' is not found");
				}
			}
			return result;
		}
	}

    /**
     * Reports the archive file when an archive entry was opened.
     */
    public File getOpenedFile() {
        if(currentOpenedTextFile == null) {
            throw new IllegalStateException("there is no any opened text file");
        }
        return currentOpenedTextFile;
    }
    
   
    
    /**
     * A pattern without wildcards matches one exact folder name; a missing or non-folder start
     * gives an empty result.
     */
    private static Collection<File> getAllFoldersAt(File folder, String pattern) {
        if(!folder.exists() || folder.isFile()) {
            // It works both with and without wildcards in pattern.
            return Collections.emptyList();
        } else {
            FileFilter wildcardFolderFilter = new WildcardFileFilter(pattern) {
                private static final long serialVersionUID = -9192815128005030538L;
                @Override
                public boolean accept(File dir, String name) {
                    return dir.isDirectory() && super.accept(dir, name);
                }

                @Override
                public boolean accept(File file) {
                    return file.isDirectory() && super.accept(file);
                }
            };
            File[] matchedFolders = folder.listFiles(wildcardFolderFilter);
            return Arrays.asList(matchedFolders);
        }
    }
    
    
    /**
     * Recursive; each level takes the first pattern and applies the rest below every match. Once
     * the patterns are used up, the call returns all subfolders of each final match. E.g.
     * ["webapps"] yields the folders inside webapps, not webapps itself.
     */
    private static Collection<File> getAllSubfoldersFromPath(File root, String... pathFolders) {
        if (pathFolders == null || pathFolders.length == 0) {
            // if no path folders, then use all available folders as a path result.
            return getAllFoldersAt(root, "*");
        } else {
            Collection<File> folders = getAllFoldersAt(root, pathFolders[0]);
            if (folders.isEmpty()) {
                return Collections.emptyList();
            } else {

                // Copies the remaining patterns; at the last pattern this is an empty array, which
                // sends the next level down the no-path branch.
                String[] nextPath = new String[pathFolders.length - 1];
                System.arraycopy(pathFolders, 1, nextPath, 0, nextPath.length);
                
                List<File> result = new ArrayList<File>();
                for (File f : folders) {
                    result.addAll(getAllSubfoldersFromPath(f, nextPath));
                }
                return result;
            }
        }
    }

    /**
     * Starts from the current folder and leaves it unchanged; an unmatched step gives an empty
     * collection, not an exception.
     */
    public Collection<File> findWildcardedFoldersForPath(String... pathFolders) {
        return getAllSubfoldersFromPath(currentFolder, pathFolders);
    }
    
}
